/*
 * Keeps a Room table of device audio in step with MediaStore and turns its rows into Song objects.
 * syncDeviceStorageToRoom queries the external and internal audio collections, drops short,
 * notification, alarm and ringtone entries, and repairs blank or placeholder tags from an "Artist
 * - Title" file name. It then deduplicates by path and replaces the whole table. localSongs and
 * localAudioEntities both read the DAO's getAllLocalAudioFiles, which that sync rewrites;
 * localSongs filters again, fills blank stream and artwork values and deduplicates again. The
 * other suspend methods pass single operations to the DAO on the IO dispatcher.
 */
package com.example.data.repository

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.example.data.db.LocalAudioDao
import com.example.data.db.LocalAudioEntity
import com.example.model.MusicSource
import com.example.model.Song
import com.example.ui.components.getFallbackArtworkUri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The context is used only for its contentResolver during the sync; every table access goes
 * through localAudioDao.
 */
class LocalAudioRepository(private val context: Context, private val localAudioDao: LocalAudioDao) {

    /**
     * Raw rows as the DAO emits them, without the duration filter, URI fallbacks or deduplication
     * that localSongs applies.
     */
    val localAudioEntities: Flow<List<LocalAudioEntity>> = localAudioDao.getAllLocalAudioFiles()

    /**
     * Calls getAllLocalAudioFiles separately from localAudioEntities; on any upstream exception,
     * catch emits one empty list and the flow then completes instead of throwing.
     */
    val localSongs: Flow<List<Song>> = localAudioDao.getAllLocalAudioFiles().map { entities ->
        entities
            .filter { entity ->
                // Only list audio entries of at least 10 seconds
                entity.durationMs >= 10000L
            }
            .map { entity ->
                val validContentUri = if (entity.contentUri.isBlank()) entity.filePath else entity.contentUri
                
                // Fall back to a generated artwork URI when none is stored
                val validArtworkUri = if (entity.artworkUri.isBlank()) {
                    // Title, artist and id are joined with underscores, e.g. title Intro, artist
                    // X, id local_42 gives "Intro_X_local_42".
                    getFallbackArtworkUri(entity.title + "_" + entity.artist + "_" + entity.id)
                } else {
                    entity.artworkUri
                }
                
                // path always carries filePath even when blank, while streamUrl has already fallen
                // back to filePath if contentUri was blank.
                Song(
                    id = entity.id,
                    title = entity.title,
                    artist = entity.artist,
                    album = entity.album,
                    durationMs = entity.durationMs,
                    streamUrl = validContentUri,
                    artworkUrl = validArtworkUri,
                    source = MusicSource.LOCAL,
                    path = entity.filePath
                )
            }
            // Deduplicate list by computing a stable normalized path key
            .distinctBy { song: Song ->
                val rawIdentifier = if (song.path.isNotBlank()) song.path else song.streamUrl.ifBlank { song.id }
                // The key prefers path, then streamUrl, then id; a whitespace-only path counts as
                // blank, so the next candidate is used.
                val normalized = rawIdentifier.trim().lowercase()
                if (normalized.isNotBlank()) {
                    normalized
                } else {
                    // Reached only when path, streamUrl and id are all blank; integer division
                    // truncates to whole seconds, so 185400 ms and 185999 ms both give 185, and
                    // the first song with the same title, artist and second is kept.
                    song.title.trim().lowercase() + "_" + song.artist.trim().lowercase() + "_" + song.durationMs / 1000L
                }
            }
    }
    .catch { emit(emptyList()) }

    /**
     * Scans both MediaStore audio collections on the IO dispatcher, deduplicates by path, rewrites
     * the table and returns exactly what was stored; if a query fails, nothing is stored or returned.
     */
    suspend fun syncDeviceStorageToRoom(): List<LocalAudioEntity> {
        // All MediaStore reads and DAO writes run on IO; the block's last expression is the
        // returned list.
        return withContext(Dispatchers.IO) {
            val scannedFiles = mutableListOf<LocalAudioEntity>()
            // Checked only after both collections are tried, so a failure in one still lets the
            // other run, but its results are then thrown away.
            var queryFailed = false
            
            // IS_MUSIC appears in the selection but not here, so it is never read from the cursor.
            val projection = arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_RINGTONE
            )

            // Strict standard MediaStore query clauses
            val selection = "${MediaStore.Audio.Media.DURATION} >= 10000 AND (${MediaStore.Audio.Media.IS_MUSIC} != 0 OR ${MediaStore.Audio.Media.MIME_TYPE} LIKE 'audio/%') AND ${MediaStore.Audio.Media.SIZE} > 0"
            // Because the first entry per key wins below, title order decides which duplicate
            // survives within one collection, and external rows, queried first, win over internal
            // ones.
            val sortOrder = "${MediaStore.Audio.Media.TITLE} ASC"

            // Querying both EXTERNAL and INTERNAL Storage
            val uris = listOf(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI
            )

            for (collectionUri in uris) {
                try {
                    // If query returns null, use is skipped and that collection adds nothing
                    // without counting as a failure.
                    context.contentResolver.query(
                        collectionUri,
                        projection,
                        selection,
                        null,
                        sortOrder
                    )?.use { cursor ->
                        val idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
                        // getColumnIndex gives -1 for a missing column; every read below tests for
                        // that and substitutes a default instead of throwing.
                        val titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
                        val artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                        val albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)
                        val durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
                        val albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)
                        val dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
                        val sizeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)
                        val mimeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)
                        val dateAddedColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)
                        val notificationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION)
                        val alarmColumn = cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)
                        val ringtoneColumn = cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)

                        while (cursor.moveToNext()) {
                            // The id is needed to build the content URI, so rows without it are
                            // skipped.
                            val id = if (idColumn != -1) cursor.getLong(idColumn) else -1L
                            if (id == -1L) continue
                            
                            // Check the duration again on the cursor value
                            val duration = if (durationColumn != -1) cursor.getLong(durationColumn) else 0L
                            // A missing duration column reads as 0 and the row is skipped.
                            if (duration < 10000L) continue
                            
                            // Filter out notifications, ringtone, and alarms from phone storage
                            val isNotification = if (notificationColumn != -1) cursor.getInt(notificationColumn) else 0
                            val isAlarm = if (alarmColumn != -1) cursor.getInt(alarmColumn) else 0
                            val isRingtone = if (ringtoneColumn != -1) cursor.getInt(ringtoneColumn) else 0
                            // A missing flag column reads as 0, so it never excludes a row.
                            if (isNotification != 0 || isAlarm != 0 || isRingtone != 0) continue
                            
                            // Ignore explicitement les dossiers notifications, ringtones et alarms
                            val filePath = if (dataColumn != -1) cursor.getString(dataColumn) ?: "" else ""
                            val lowerPath = filePath.lowercase()
                            // Plain substring test on the lowercased path, so
                            // /storage/emulated/0/Ringtones/song.mp3 is skipped even when all
                            // three flags are 0; a blank path passes.
                            if (lowerPath.contains("/notifications/") || 
                                lowerPath.contains("/ringtones/") || 
                                lowerPath.contains("/alarms/")) {
                                continue
                            }
                            
                            var title = if (titleColumn != -1) cursor.getString(titleColumn) ?: "" else ""
                            var artist = if (artistColumn != -1) cursor.getString(artistColumn) ?: "" else ""
                            
                            // Isole le nom de fichier à partir du chemin complet
                            val fileNameWithExt = if (filePath.isBlank()) "" else filePath.substringAfterLast('/')
                            // Only the last dot is removed, so "a.b.mp3" gives "a.b"; a name with
                            // no dot is kept whole.
                            val fileNameNoExt = if (fileNameWithExt.contains('.')) fileNameWithExt.substringBeforeLast('.') else fileNameWithExt
                            
                            // Si le fichier ressemble à : Artiste - Titre.mp3
                            if (fileNameNoExt.contains(" - ")) {
                                // limit = 2 keeps any later separator inside the title, so "A - B
                                // - C" gives artist "A" and title "B - C".
                                val fnParts = fileNameNoExt.split(" - ", limit = 2)
                                val fnArtist = fnParts[0].trim()
                                val fnTitle = fnParts[1].trim()
                                
                                // Si l'artiste est vide ou valeur factice "c"/"<unknown>", on corrige avec le nom de fichier
                                if (artist.isBlank() || artist.equals("<unknown>", ignoreCase = true) || artist.equals("unknown artist", ignoreCase = true) || artist.equals("c", ignoreCase = true) || artist.length <= 1) {
                                    // The length test also replaces any one-character artist tag;
                                    // longer tags that are not placeholders are left alone.
                                    if (fnArtist.isNotBlank()) artist = fnArtist
                                }
                                // Si le titre est vide ou valeur factice, on corrige avec le nom de fichier
                                if (title.isBlank() || title.equals("<unknown>", ignoreCase = true) || title.length <= 1) {
                                    if (fnTitle.isNotBlank()) title = fnTitle
                                }
                            }
                            
                            // Fallback logic pour les cas vides
                            if (title.isBlank() || title.equals("<unknown>", ignoreCase = true)) {
                                // Runs whether or not the name had a separator, so a track with no
                                // usable title tag takes the bare file name, e.g. "track01"; only
                                // a blank path gives "Unknown Track".
                                title = if (fileNameNoExt.isNotBlank()) fileNameNoExt else "Unknown Track"
                            }
                            if (artist.isBlank() || artist.equals("<unknown>", ignoreCase = true) || artist.equals("unknown artist", ignoreCase = true) || artist.equals("c", ignoreCase = true)) {
                                // Unlike the title, the artist never falls back to the whole file
                                // name; only the separator split above can supply one.
                                artist = "Artiste Inconnu"
                            }
                            
                            var album = if (albumColumn != -1) cursor.getString(albumColumn) ?: "" else ""
                            if (album.isBlank() || album.equals("<unknown>", ignoreCase = true)) {
                                album = "Unknown Album"
                            }
                            
                            val albumId = if (albumIdColumn != -1) cursor.getLong(albumIdColumn) else 0L
                            val sizeBytes = if (sizeColumn != -1) cursor.getLong(sizeColumn) else 0L
                            val mimeType = if (mimeColumn != -1) cursor.getString(mimeColumn) ?: "audio/mpeg" else "audio/mpeg"
                            // DATE_ADDED is in seconds; the fallback is also in seconds, so the *
                            // 1000L below yields milliseconds in both cases.
                            val dateAdded = if (dateAddedColumn != -1) cursor.getLong(dateAddedColumn) else System.currentTimeMillis() / 1000L
                            
                            // Built from the collection being queried, so external and internal
                            // rows with the same _ID get different URIs.
                            val contentUri = ContentUris.withAppendedId(collectionUri, id).toString()
                            
                            // Construit l'URI de la miniature (Artwork) via albumId s'il est présent
                            val artworkUri = if (albumId > 0L) {
                                // Always under the external albumart path, even for internal rows;
                                // when albumId is 0 or less the value stays blank and localSongs
                                // supplies the fallback artwork.
                                ContentUris.withAppendedId(
                                    Uri.parse("content://media/external/audio/albumart"),
                                    albumId
                                ).toString()
                            } else ""
                            
                            // This id is provisional; the deduplication step replaces it with one
                            // derived from the path key.
                            scannedFiles.add(
                                LocalAudioEntity(
                                    id = "local_${collectionUri.hashCode()}_$id",
                                    title = title,
                                    artist = artist,
                                    album = album,
                                    durationMs = duration,
                                    filePath = filePath,
                                    contentUri = contentUri,
                                    artworkUri = artworkUri,
                                    fileSize = sizeBytes,
                                    mimeType = mimeType,
                                    dateAdded = dateAdded * 1000L
                                )
                            )
                        }
                    }
                } catch (e: SecurityException) {
                    // A permission failure is handled like any other Throwable below; the loop
                    // moves on to the next collection.
                    e.printStackTrace()
                    queryFailed = true
                } catch (t: Throwable) {
                    t.printStackTrace()
                    // Once set, the method returns an empty list without clearing the table or
                    // inserting anything.
                    queryFailed = true
                }
            }
            // A failed query (no read permission, say) leaves the stored table as it is.
            if (queryFailed) return@withContext emptyList()

            // Stable local ID and path-based deduplication; the first entry per key wins
            val uniqueByPathMap = LinkedHashMap<String, LocalAudioEntity>()
            for (file in scannedFiles) {
                // ifBlank tests only the path, so a blank or whitespace path keys on the content
                // URI instead.
                val normPath = file.filePath.ifBlank { file.contentUri }.trim().lowercase()
                val key = if (normPath.isNotBlank()) {
                    normPath
                } else {
                    // Reached only if both the path and the content URI are blank.
                    file.title.trim().lowercase() + "_" + file.artist.trim().lowercase() + "_" + file.durationMs / 1000L
                }
                if (!uniqueByPathMap.containsKey(key)) {
                    // The id depends only on the key, so the same file keeps its id across syncs;
                    // a negative hashCode has its minus sign turned into n, e.g. -123 gives
                    // local_n123.
                    val stableId = "local_${key.hashCode().toString().replace("-", "n")}"
                    uniqueByPathMap[key] = file.copy(id = stableId)
                }
            }
            
            // LinkedHashMap keeps insertion order, so the result follows scan order: external
            // before internal, each by title.
            val finalUniqueFiles = uniqueByPathMap.values.toList()
            
            // Clear out old insertions
            localAudioDao.clearAllLocalAudioFiles()
            
            // Insert newly fetched audio files into local SQLite Database
            if (finalUniqueFiles.isNotEmpty()) {
                // An empty scan skips the insert, leaving the table empty after the clear.
                localAudioDao.insertLocalAudioFiles(finalUniqueFiles)
            }
            
            // Returned entities carry the stable ids, the same objects that were inserted.
            finalUniqueFiles
        }
    }

    suspend fun saveLocalAudioFile(entity: LocalAudioEntity) {
        withContext(Dispatchers.IO) {
            // A row saved here is removed by the next successful sync, which clears the whole
            // table before inserting.
            localAudioDao.insertLocalAudioFile(entity)
        }
    }

    suspend fun deleteLocalAudioFile(id: String) {
        withContext(Dispatchers.IO) {
            // Only the row with this exact id is targeted; ids produced by the sync have the form
            // local_<hash>.
            localAudioDao.deleteLocalAudioFile(id)
        }
    }

    suspend fun clearAllLocalAudioFiles() {
        withContext(Dispatchers.IO) {
            // Also run by the sync before each insert; calling it directly leaves the table empty
            // until the next successful sync.
            localAudioDao.clearAllLocalAudioFiles()
        }
    }

    suspend fun getLocalAudioFileById(id: String): LocalAudioEntity? {
        return withContext(Dispatchers.IO) {
            // The DAO's nullable result is passed through unchanged.
            localAudioDao.getLocalAudioFileById(id)
        }
    }
}
