/*
 * Checks LyricsRepository's lookup order and its per-song caching against LyricsStubServer
 * instances that serve temporary folders of lyric files named "Artist - Title". The repository
 * takes two base URLs; the sources asserted here tie the first to LRCLIB results and the second to
 * Lyrics.ovh. fetch runs one blocking fetchLyricsForSong and then reads lyricState, so every
 * assertion sees the state that fetch left. Every server started goes into servers, so stopServers
 * shuts them all after each test.
 */
package com.example.lyrics

import com.example.data.repository.LyricsRepository
import com.example.model.LyricLine
import com.example.model.LyricState
import com.example.model.Song
import com.example.stubs.lyrics.LyricsStubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LyricsRepositoryTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val servers = mutableListOf<LyricsStubServer>()

    @After
    fun stopServers() = servers.forEach { it.stop() }

    /**
     * Records the server before returning its URL, so it gets stopped even if the test fails right
     * after.
     */
    private fun serve(dir: File): String = LyricsStubServer(dir).also { servers += it }.start()

    private fun folder(vararg files: Pair<String, String>): File =
        tmp.newFolder().also { dir -> files.forEach { (name, text) -> File(dir, name).writeText(text) } }

    private fun fetch(repo: LyricsRepository, song: Song, forceRefresh: Boolean = false): LyricState {
        runBlocking { repo.fetchLyricsForSong(song, forceRefresh) }
        return repo.lyricState.value
    }

    @Test
    fun triesGetThenSearchThenLyricsOvhThenNoLyrics() {
        // The Dawn file lists its lines out of order and carries length and ar tags; the result
        // below comes back sorted by time with no tag lines.
        val lrclib = serve(
            folder(
                "Nova - Dawn.lrc" to "[length: 03:00]\n[ar:Nova]\n[00:04.50]Second\n[00:01.00]First",
                "Nova - Calm.instrumental" to "",
                "Band - Song Acoustic.lrc" to "[length: 04:00]\n[00:01.00]Acoustic line",
                "Band - Song Live.lrc" to "[length: 03:20]\n[00:01.00]Live line",
                "Nova - Happy Birthday.lrc" to "[00:01.00]Happy"
            )
        )
        val repo = LyricsRepository(lrclib, serve(folder("Solo - Ballad.txt" to "one\ntwo")))

        // Title "Dawn (Official Video)" and lower-case artist "nova" still resolve to "Nova -
        // Dawn.lrc", whose 03:00 length is 1 s from the song's 181 s.
        val synced = fetch(repo, Song("1", "Dawn (Official Video)", "nova", durationMs = 181_000)) as LyricState.Success
        assertEquals(listOf(LyricLine(1000, "First"), LyricLine(4500, "Second")), synced.lines)
        assertEquals("LRCLIB Synced", synced.source)

        val instrumental = fetch(repo, Song("2", "Calm", "Nova")) as LyricState.Success
        assertEquals(listOf(LyricLine(0, "♪ Morceau Instrumental ♪")), instrumental.lines)

        // No exact get match: the search result with the closest duration is taken.
        val searched = fetch(repo, Song("3", "Song", "Band", durationMs = 201_000)) as LyricState.Success
        assertEquals("Live line", searched.lines.single().text)
        assertEquals("Song Live", searched.matchedTitle)

        val ovh = fetch(repo, Song("4", "Ballad", "Solo", durationMs = 10_000)) as LyricState.Success
        // Plain lines are spread over the song's duration: with 10 000 ms and two lines, the
        // second starts at 1 × 10 000 / 2 = 5000.
        assertEquals(listOf(LyricLine(0, "one"), LyricLine(5000, "two")), ovh.lines)
        assertEquals("Lyrics.ovh", ovh.source)

        // Neither server has a Nobody - Nothing file, so every step misses and the state ends as
        // NoLyrics.
        assertEquals(LyricState.NoLyrics, fetch(repo, Song("5", "Nothing", "Nobody")))

        // Only whole words such as "hd" are dropped, and a "feat." credit goes whole.
        val credited = fetch(repo, Song("6", "Happy Birthday (HD)", "Nova feat. Luna")) as LyricState.Success
        assertEquals("Happy", credited.lines.single().text)
    }

    @Test
    fun cachesPerSongUntilRefreshedButNotAFailedRequest() {
        val dir = folder("Nova - Dawn.txt" to "hello")
        val url = serve(dir)
        val repo = LyricsRepository(url, url)
        val song = Song("1", "Dawn", "Nova")

        val first = fetch(repo, song)
        assertTrue(first is LyricState.Success)
        File(dir, "Nova - Dawn.txt").delete()
        // Song id "1" is answered from the cache even though the file is gone.
        assertEquals(first, fetch(repo, song))
        // A new id misses the cache and asks the server, which now has nothing.
        assertEquals(LyricState.NoLyrics, fetch(repo, song.copy(id = "2")))
        // forceRefresh skips the cached success for id "1" and fetches again.
        assertEquals(LyricState.NoLyrics, fetch(repo, song, forceRefresh = true))

        // With the services unreachable the fetch shows an error, and the next fetch asks again.
        val offline = song.copy(id = "3")
        stopServers()
        assertTrue(fetch(repo, offline) is LyricState.Error)
        File(dir, "Nova - Dawn.txt").writeText("hello")
        // The server restarts on the port taken from the end of the URL, so the repository's
        // stored URLs reach it again; success here shows the earlier Error was not cached.
        LyricsStubServer(dir).also { servers += it }.start(url.substringAfterLast(":").toInt())
        assertTrue(fetch(repo, offline) is LyricState.Success)
    }
}
