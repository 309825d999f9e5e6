/*
 * Tests MusicRepository against FolderMediaStore over a temporary Music folder. Each test writes
 * tiny silent WAV files and scans them into the database. The cases cover which files the scan
 * keeps, how it names them, and ids that survive a re-index. They also cover favorites, playlists,
 * play history with stats and insights, tag edits, duplicate grouping and deletion, and custom EQ
 * presets. Most cases follow one order: write the files, call scan(), then read the repository's
 * flows with first().
 */
package com.example.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.db.NovaDatabase
import com.example.data.db.RecentPlayEntity
import com.example.data.repository.MusicRepository
import com.example.data.repository.combineListeningInsights
import com.example.model.Song
import com.example.stubs.mediastore.FolderMediaStore
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MusicRepositoryTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var music: File
    private lateinit var repository: MusicRepository

    @Before
    fun setUp() {
        music = tmp.newFolder("Music")
        // The store is installed before the repository exists. A test that adds files later
        // installs it again so the new file is indexed.
        FolderMediaStore.install(music)
        // As MainActivity builds them.
        repository = MusicRepository(context, NovaDatabase.getDatabase(context))
    }

    /** An 8 kHz mono 8-bit silent WAV of [seconds], with optional RIFF INFO tags (INAM, IART). */
    private fun wav(name: String, seconds: Int, tags: Map<String, String> = emptyMap()): File {
        fun le32(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte())
        // Each chunk is its id, a little-endian size, the body, then one zero pad byte when the
        // body is odd. The size leaves the pad out, so "Real Title" with its NUL is 11 bytes plus
        // one pad byte.
        fun chunk(id: String, body: ByteArray) =
            id.toByteArray() + le32(body.size) + body + ByteArray(body.size and 1)
        // PCM format 1, mono, 8000 Hz, 8000 bytes per second, 1-byte blocks and 8 bits per sample.
        val fmt = byteArrayOf(1, 0, 1, 0) + le32(8000) + le32(8000) + byteArrayOf(1, 0, 8, 0)
        val info = tags.entries.fold("INFO".toByteArray()) { acc, (k, v) -> acc + chunk(k, v.toByteArray() + 0) }
        // 8-bit PCM is unsigned, so 0x80 is silence. At 8000 bytes per second a file of n seconds
        // lasts n × 1000 ms, so 15 gives 15 000 ms. The LIST chunk is written only when there are
        // tags.
        val body = "WAVE".toByteArray() + chunk("fmt ", fmt) +
            (if (tags.isEmpty()) ByteArray(0) else chunk("LIST", info)) +
            chunk("data", ByteArray(8000 * seconds) { 0x80.toByte() })
        return File(music, name).apply { parentFile!!.mkdirs(); writeBytes(chunk("RIFF", body)) }
    }

    private suspend fun scan(): List<Song> {
        repository.scanLocalMusic()
        return repository.allSongs.first()
    }

    @Test
    fun scanListsLongMusicOnceNamedFromFilesWithStableIds() = runBlocking {
        wav("Daft Band - Night Drive.wav", 15)
        wav("daft band - night drive.wav", 15) // same path but for case
        wav("Clip.wav", 5)
        wav("Ringtones/Daft Band - Ring.wav", 20)
        wav("Notifications/Ping.wav", 12)
        wav("Alarms/Wake Up.wav", 12)
        wav("Tagged - Name.wav", 12, mapOf("INAM" to "Real Title", "IART" to "Real Artist"))
        wav("Aurora.wav", 11)

        // Only three of the eight files survive. The scan leaves out the lower-case twin, the
        // 5-second Clip, and the files under Ringtones, Notifications and Alarms. Ring lasts 20 s,
        // so its folder alone is what excludes it.
        val songs = scan()
        // Songs come back in title order here: Aurora, then Daft Band, then Real Title.
        assertEquals(
            // MediaStore titles an untagged file by its name, so only the artist comes from it.
            listOf("Aurora" to "Artiste Inconnu", "Daft Band - Night Drive" to "Daft Band", "Real Title" to "Real Artist"),
            songs.map { it.title to it.artist }
        )
        assertEquals(listOf(11_000L, 15_000L, 12_000L), songs.map { it.durationMs })
        // Of the two names that differ only in case, the mixed-case file is the one kept.
        assertEquals(File(music, "Daft Band - Night Drive.wav").absolutePath, songs[1].path)

        // A fresh index numbers every file anew; the ids follow the paths, not MediaStore's _ID.
        val ids = songs.associate { it.path to it.id }
        wav("Aaa - First.wav", 12)
        FolderMediaStore.install(music)
        val again = scan()
        // Four songs: the three from before plus the new one.
        assertEquals(4, again.size)
        assertEquals(ids, again.filter { it.path in ids }.associate { it.path to it.id })
    }

    @Test
    fun heartTogglesFavoriteBothWays() = runBlocking {
        wav("Daft Band - Night Drive.wav", 15)
        val song = scan().single()

        // The same call both adds and removes. The favorite keeps the scanned song's streamUrl,
        // and isFavorite flips along with it.
        repository.toggleFavorite(song)
        val favorites = repository.favoriteSongs.first()
        assertEquals(listOf(song.id to song.streamUrl), favorites.map { it.id to it.streamUrl })
        assertTrue(favorites.single().isFavorite && repository.isFavorite(song.id).first())

        repository.toggleFavorite(song)
        assertEquals(emptyList<Song>(), repository.favoriteSongs.first())
        assertFalse(repository.isFavorite(song.id).first())
    }

    @Test
    fun createdPlaylistHoldsItsSongs() = runBlocking {
        wav("Daft Band - Night Drive.wav", 15)
        val song = scan().single()

        val id = repository.createPlaylist("Road Trip", "For the car")
        repository.addSongToPlaylist(id, song)

        val playlist = repository.allPlaylists.first().single()
        assertEquals(listOf(id, "Road Trip", "For the car"), listOf(playlist.id, playlist.name, playlist.description))
        assertEquals(
            listOf(Triple(song.id, song.title, song.streamUrl)),
            repository.getSongsForPlaylist(id).first().map { Triple(it.id, it.title, it.streamUrl) }
        )
    }

    @Test
    fun playsAreRecordedInHistoryStatsAndInsights() = runBlocking {
        wav("Daft Band - Night Drive.wav", 15)
        wav("Other - Song.wav", 12)
        // Other - Song.wav gets the artist "Other", so the Daft Band song is Night Drive.
        val song = scan().first { it.artist == "Daft Band" }

        // Without playDurationMs, the play counts the song's full 15 000 ms.
        repository.recordRecentPlay(song)
        val first = repository.dao.getSongStat(song.id)!!
        assertEquals(1 to 15_000L, first.playCount to first.totalListenTimeMs)

        repository.recordRecentPlay(song, playDurationMs = 4_000L)
        val later = repository.dao.getSongStat(song.id)!!
        // The second play adds its own 4 000 ms to the stat, so 15 000 + 4 000 = 19 000, and
        // skipCount stays at 0.
        assertEquals(Triple(2, 0, 19_000L), Triple(later.playCount, later.skipCount, later.totalListenTimeMs))

        // Two plays of one song leave one history entry.
        assertEquals(listOf(song.id), repository.recentHistory.first().map { it.id })
        val insights = repository.listeningInsights.first()
        // Insights follow that history, not the stats: one play, timed by its latest 4 000 ms
        // play. The two scanned files are the saved songs.
        assertEquals(1, insights.totalPlaysCount)
        assertEquals(2, insights.totalSavedSongs)
        assertEquals(10_000L, insights.totalListeningTimeMs) // a 4 s play counts as 10 s
        assertEquals(listOf("Daft Band" to 1), insights.topArtists)
    }

    @Test
    fun combineListeningInsightsSumsPlaysAndRanksArtists() {
        // Each play's album is "Album" plus its artist, so the album ranking mirrors the artist
        // ranking.
        fun play(artist: String, ms: Long) = RecentPlayEntity("$artist$ms", "t", artist, "Album $artist", "", ms, "", ms)
        val songs = listOf(Song("1", "a", "A"), Song("2", "b", "B"), Song("3", "c", "C"))

        val insights = combineListeningInsights(songs, listOf(play("A", 3_000), play("B", 60_000), play("B", 20_000)))
        // The 3-second play counts as 10 s, so 10 000 + 60 000 + 20 000 = 90 000 ms.
        assertEquals(90_000L, insights.totalListeningTimeMs)
        assertEquals(3 to 3, insights.totalPlaysCount to insights.totalSavedSongs)
        assertEquals(15_000_000L, insights.estimatedStorageUsedBytes)
        // Artists rank by play count: B with two plays ahead of A with one. C was never played and
        // is absent.
        assertEquals(listOf("B" to 2, "A" to 1), insights.topArtists)
        assertEquals(listOf("Album B" to 2, "Album A" to 1), insights.topAlbums)

        // With no history the stand-in figures show.
        val empty = combineListeningInsights(songs, emptyList())
        assertEquals(42 to listOf("Unknown Artist" to 12), empty.totalPlaysCount to empty.topArtists)
    }

    @Test
    fun editedTagsShowAndBlankFieldsKeepStoredValues() = runBlocking {
        wav("Daft Band - Night Drive.wav", 15)
        val song = scan().single()
        val dao = NovaDatabase.getDatabase(context).localAudioDao()
        // The year and lyrics are planted straight through the DAO, so the check after the edit
        // can see whether they survive.
        dao.insertLocalAudioFile(dao.getLocalAudioFileById(song.id)!!.copy(year = "1999", lyrics = "la la"))

        // The blank artist keeps the stored Daft Band and the empty album reads as Unknown Album;
        // only the non-blank title changes.
        repository.updateSongMetadata(song.copy(title = "Night Ride", artist = " ", album = ""))
        val edited = repository.allSongs.first().single()
        assertEquals(listOf("Night Ride", "Daft Band", "Unknown Album"), listOf(edited.title, edited.artist, edited.album))
        // The song sheet's edit carries no year or lyrics: the stored ones stay.
        val stored = dao.getLocalAudioFileById(song.id)!!
        assertEquals("1999" to "la la", stored.year to stored.lyrics)
    }

    @Test
    fun duplicateFinderGroupsCopiesAndRemovingOneDeletesRowLinksAndFile() = runBlocking {
        wav("Daft Band - Night Drive.wav", 15)
        wav("Copies/Daft Band - Night Drive.wav", 15)
        scan()

        // Copies/ holds the same file name as the top-level file, so the scan yields one group: a
        // primary song and a single duplicate.
        val group = repository.duplicateGroups.first().single()
        val copy = group.duplicates.single()
        assertEquals("Daft Band", group.primarySong.artist)
        val playlist = repository.createPlaylist("Mix", "")
        // The copy is linked to favorites, history and a playlist, so the deletion can be shown to
        // clear each link.
        repository.toggleFavorite(copy)
        repository.recordRecentPlay(copy)
        repository.addSongToPlaylist(playlist, copy)

        repository.deleteSong(copy)
        assertFalse(File(copy.path).exists())
        assertEquals(listOf(group.primarySong.id), repository.allSongs.first().map { it.id })
        assertEquals(emptyList<Song>(), repository.favoriteSongs.first())
        assertEquals(emptyList<Song>(), repository.recentHistory.first())
        assertEquals(emptyList<Song>(), repository.getSongsForPlaylist(playlist).first())
        assertEquals(0, repository.duplicateGroups.first().size)
        // A fresh scan finds one song, so the deleted file is not indexed again.
        assertEquals(1, scan().size)
    }

    @Test
    fun detectDuplicatesKeysOnTitleAndArtistIgnoringCaseAndSpaces() = runBlocking {
        val a = Song("a", "Hello World", "The Band")
        val b = Song("b", "helloworld", " THE BAND")
        val c = Song("c", "Hello World", "Other Band")
        val d = Song("d", "Hello  World", "TheBand", durationMs = 1_000)

        // The key drops case and spaces. b matches a as helloworld and theband. d's double space
        // and joined artist match too, and its duration plays no part in the key. c differs in
        // artist and stays out. a, listed first, is the representative.
        val groups = repository.detectDuplicates(listOf(a, b, c, d))
        assertEquals(1, groups.size)
        assertEquals(a to listOf(b, d), groups[0].representative to groups[0].duplicates)
    }

    @Test
    fun customEqPresetIsSavedByName() = runBlocking {
        repository.saveCustomEqPreset("Mine", listOf(1.5f, -2f, 0f))
        // A second save under the same name replaces the first, even with fewer bands. bandsJson
        // holds the gains joined with commas.
        repository.saveCustomEqPreset("Mine", listOf(3f, 0f))
        val preset = repository.customEqPresets.first().single()
        assertEquals("Mine" to "3.0,0.0", preset.name to preset.bandsJson)
    }
}
