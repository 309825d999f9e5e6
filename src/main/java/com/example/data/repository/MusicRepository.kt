/*
 * Combines a database DAO and a local audio repository into one source for favorites, playlists,
 * play history, song statistics, metadata edits, duplicate detection, song deletion and custom
 * equalizer presets. Reads are exposed as Flow properties, several of which pass upstream errors
 * to a catch handler instead of the collector. Writes are suspend functions that move to
 * Dispatchers.IO, while duplicate grouping runs on Dispatchers.Default. Each recorded play writes
 * a recent-play row and updates one aggregated stat row per song id. Deleting a song clears its
 * favorite, recent and playlist rows before its local record and file.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.db.CustomEqPresetEntity
import com.example.data.db.NovaDatabase
import com.example.data.db.PlaylistSongCrossRef
import com.example.data.db.RecentPlayEntity
import com.example.data.db.SongStatEntity
import com.example.model.Playlist
import com.example.model.Song
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull

/**
 * Context is used here only to build the LocalAudioRepository, and every read or write goes
 * through dao or localAudioRepository.
 */
class MusicRepository(
    private val context: Context,
    private val database: NovaDatabase
) {
    /**
     * Internal, so other code in the same module can reach the DAO directly. It is fetched once
     * per repository instance.
     */
    internal val dao = database.musicDao()
    val localAudioRepository = LocalAudioRepository(context, database.localAudioDao())

    // Favorites Streams
    val favoriteSongs: Flow<List<Song>> = SongMappingFlow(dao.getAllFavorites())
        .catch { emitEmptyFavoriteSongs(it) }

    /**
     * Unlike favoriteSongs, this stream has no catch, so a query error reaches the collector.
     */
    fun isFavorite(songId: String): Flow<Boolean> = dao.isFavorite(songId)

    // Local Songs
    val allSongs: Flow<List<Song>> = localAudioRepository.localSongs

    // Call this to force a sync from phone storage into Room
    suspend fun scanLocalMusic() {
        localAudioRepository.syncDeviceStorageToRoom()
    }

    /**
     * Toggles by reading the current state once and then writing the opposite.
     */
    suspend fun toggleFavorite(song: Song) = withContext(Dispatchers.IO) {
        // firstOrNull takes one snapshot from the live flow instead of collecting it. A flow that
        // completes empty gives null, which counts as not favorite.
        val isFav = dao.isFavorite(song.id).firstOrNull() ?: false
        if (isFav) {
            dao.deleteFavorite(song.id)
        } else {
            insertFavorite(song)
        }
    }

    suspend fun removeFavorite(songId: String) = withContext(Dispatchers.IO) {
        dao.deleteFavorite(songId)
    }

    // Playlist Streams
    val allPlaylists: Flow<List<Playlist>> = PlaylistMappingFlow(dao.getAllPlaylists())
        .catch { emitEmptyAllPlaylists(it) }

    fun getSongsForPlaylist(playlistId: String): Flow<List<Song>> =
        GetSongsForPlaylistMapFlow(dao.getSongsForPlaylist(playlistId))
            .catch { emitEmptyPlaylistSongs(it) }

    /**
     * Returns the id that createPlaylistId yields for the new playlist.
     */
    suspend fun createPlaylist(name: String, description: String = ""): String = withContext(Dispatchers.IO) {
        createPlaylistId(name, description)
    }

    /**
     * Deletes the playlist row first and then its song links, so no link is left for the playlist
     * once both calls succeed.
     */
    suspend fun deletePlaylist(playlistId: String) = withContext(Dispatchers.IO) {
        dao.deletePlaylist(playlistId)
        dao.clearPlaylistSongs(playlistId)
    }

    /**
     * The cross-reference row stores a copy of the song's display fields taken now.
     * updateSongMetadata only changes the local audio record, so it does not change this copy.
     */
    suspend fun addSongToPlaylist(playlistId: String, song: Song) = withContext(Dispatchers.IO) {
        dao.insertSongToPlaylist(
            PlaylistSongCrossRef(
                playlistId = playlistId,
                songId = song.id,
                songTitle = song.title,
                artist = song.artist,
                album = song.album,
                albumArtUri = song.artworkUrl,
                durationMs = song.durationMs,
                audioUrl = song.streamUrl
            )
        )
    }

    suspend fun removeSongFromPlaylist(playlistId: String, songId: String) = withContext(Dispatchers.IO) {
        dao.removeSongFromPlaylist(playlistId, songId)
    }

    /**
     * Shorthand that counts the song's full duration as listen time.
     */
    suspend fun recordHistory(song: Song) = recordRecentPlay(song)

    // History & Stats
    val recentHistory: Flow<List<Song>> = RecentSongsFlow(dao.getRecentlyPlayed())
        .catch { emitEmptyHistory(this, it) }

    /**
     * playDurationMs defaults to the whole track length, so a caller that passes nothing records a
     * full listen.
     */
    suspend fun recordRecentPlay(song: Song, playDurationMs: Long = song.durationMs) = withContext(Dispatchers.IO) {
        // Save recent
        dao.insertRecentPlay(
            RecentPlayEntity(
                songId = song.id,
                title = song.title,
                artist = song.artist,
                album = song.album,
                albumArtUri = song.artworkUrl,
                durationMs = song.durationMs,
                audioUrl = song.streamUrl,
                playDurationMs = playDurationMs,
                playedAt = System.currentTimeMillis()
            )
        )

        // Aggregating song stats
        val existingStats = dao.getSongStat(song.id)
        // The first play creates a stat row with one play. For example, an existing row with 1
        // play and 180000 ms, plus a new play of 180000 ms, becomes 2 plays and 360000 ms.
        if (existingStats == null) {
            dao.insertSongStat(
                SongStatEntity(
                    songId = song.id,
                    playCount = 1,
                    skipCount = 0,
                    totalListenTimeMs = playDurationMs,
                    lastPlayedAt = System.currentTimeMillis()
                )
            )
        } else {
            // copy leaves skipCount as stored. currentTimeMillis is read again here, so
            // lastPlayedAt can differ slightly from the recent row's playedAt.
            dao.insertSongStat(
                existingStats.copy(
                    playCount = existingStats.playCount + 1,
                    totalListenTimeMs = existingStats.totalListenTimeMs + playDurationMs,
                    lastPlayedAt = System.currentTimeMillis()
                )
            )
        }
    }

    // Dynamic insights calculation flow
    val listeningInsights: Flow<ListeningInsights> = combine(
        allSongs,
        dao.getRecentlyPlayed()
    ) { songs, recents ->
        combineListeningInsights(songs, recents)
    }.catch {
        // If the upstream fails, default figures are emitted instead, and the stream then ends.
        emitEmptyInsights(this, it)
    }

    // Song Metadata Manager updates
    suspend fun updateSongMetadata(song: Song) {
        // Song carries no year, composer or lyrics: the blank values keep the stored ones.
        updateSongMetadata(
            songId = song.id,
            newTitle = song.title,
            newArtist = song.artist,
            newAlbum = song.album,
            newGenre = song.genre,
            newYear = "",
            newComposer = "",
            newLyrics = ""
        )
    }

    /**
     * Any field passed as blank keeps its stored value. This means a field can't be cleared to
     * empty through this method.
     */
    suspend fun updateSongMetadata(
        songId: String,
        newTitle: String,
        newArtist: String,
        newAlbum: String,
        newGenre: String,
        newYear: String,
        newComposer: String,
        newLyrics: String
    ) = withContext(Dispatchers.IO) {
        // Update the local Room entry; blank values keep the stored ones
        val entity = localAudioRepository.getLocalAudioFileById(songId)
        // If no local record has this id, nothing is written and no error is raised.
        if (entity != null) {
            // Blank includes whitespace-only, so a newTitle of "  " keeps the old title.
            localAudioRepository.saveLocalAudioFile(
                entity.copy(
                    title = newTitle.takeIf { it.isNotBlank() } ?: entity.title,
                    artist = newArtist.takeIf { it.isNotBlank() } ?: entity.artist,
                    album = newAlbum.takeIf { it.isNotBlank() } ?: entity.album,
                    genre = newGenre.takeIf { it.isNotBlank() } ?: entity.genre,
                    composer = newComposer.takeIf { it.isNotBlank() } ?: entity.composer,
                    year = newYear.takeIf { it.isNotBlank() } ?: entity.year,
                    lyrics = newLyrics.takeIf { it.isNotBlank() } ?: entity.lyrics
                )
            )
        }
    }

    // Duplicate Magic scanner
    suspend fun detectDuplicates(songs: List<Song>): List<DuplicateGroup> = withContext(Dispatchers.Default) {
        // Keys are lowercased title and artist with all whitespace removed, joined by an
        // underscore. For example, "Love Song" by "The Band" becomes "lovesong_theband", the same
        // key as "love song" by "theband".
        val groupsMap = mutableMapOf<String, MutableList<Song>>()
        songs.forEach { song ->
            val identifier = "${song.title.lowercase().replace("\\s".toRegex(), "")}_" +
                    song.artist.lowercase().replace("\\s".toRegex(), "")
            // Songs sharing a key keep their input order in the list, which decides which one
            // becomes the representative.
            groupsMap.getOrPut(identifier) { mutableListOf() }.add(song)
        }

        val recommendations = mutableListOf<DuplicateGroup>()
        // Only keys with two or more songs become a group, the first song kept as representative.
        // mutableMapOf keeps insertion order, so groups follow the first appearance of each key.
        groupsMap.forEach { (key, value) ->
            if (value.size > 1) {
                recommendations.add(
                    DuplicateGroup(
                        representative = value[0],
                        duplicates = value.drop(1),
                        reason = "Same Title / Artist"
                    )
                )
            }
        }
        // Empty input, or input with no shared key, returns an empty list.
        recommendations
    }

    /**
     * Built from the allSongs stream and this repository instance.
     */
    val duplicateGroups: Flow<List<DuplicateGroup>> = DuplicateGroupsFlow(allSongs, this)
        .catch { emitEmptyDuplicateGroups(it) }

    /**
     * Removes the song's favorite, recent and playlist rows, then its local record, then the file
     * on disk.
     */
    suspend fun deleteSong(song: Song) = withContext(Dispatchers.IO) {
        // Any Throwable from the steps below is printed and swallowed, so the call returns
        // normally. Steps finished before a failure are not rolled back.
        try {
            // Match any liked/recent/playlist items
            dao.deleteFavorite(song.id)
            dao.deleteRecentPlay(song.id)
            // Removes the song from every playlist, not just one.
            dao.deleteSongFromAllPlaylists(song.id)

            // Remove from Room
            localAudioRepository.deleteLocalAudioFile(song.id)

            // Physical disk removal
            val finalPathToDelete = song.path.ifBlank { song.streamUrl }
            if (finalPathToDelete.isNotBlank() && (finalPathToDelete.startsWith("/") || finalPathToDelete.startsWith("file://"))) {
                 val cleanPath = finalPathToDelete.replace("file://", "")
                 val targetFile = File(cleanPath)
                 if (targetFile.exists()) {
                     // The result of delete is not checked, so a file that can't be removed passes
                     // silently.
                     targetFile.delete()
                 }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    // Custom EQ Presets
    val customEqPresets: Flow<List<CustomEqPresetEntity>> = dao.getCustomEqPresets()

    /**
     * The bands are joined with commas and saved through the String overload. For example, [1.5,
     * -2.0, 0.0] is stored as "1.5,-2.0,0.0".
     */
    suspend fun saveCustomEqPreset(name: String, bands: List<Float>) {
        saveCustomEqPreset(name, bands.joinToString(","))
    }

    suspend fun saveCustomEqPreset(name: String, bandsJson: String) = withContext(Dispatchers.IO) {
        // bandsJson is stored exactly as given, paired with the preset name.
        dao.insertCustomEqPreset(CustomEqPresetEntity(name, bandsJson))
    }

    suspend fun deleteCustomEqPreset(name: String) = withContext(Dispatchers.IO) {
        // Presets are deleted by name.
        dao.deleteCustomEqPreset(name)
    }
}
