package com.example.lyrics

import android.os.Looper
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.MainActivity
import com.example.stubs.lyrics.LyricsStubServer
import com.example.stubs.mediastore.FolderMediaStore
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LyricsPlayerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @get:Rule
    val compose = createEmptyComposeRule()

    private var server: LyricsStubServer? = null

    @After
    fun tearDown() {
        server?.stop()
        System.clearProperty("nova.lyrics.lrclib")
        System.clearProperty("nova.lyrics.ovh")
    }

    /** A silent 8 kHz mono 8-bit WAV of [seconds]. */
    private fun wav(file: File, seconds: Int) {
        fun le32(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte())
        fun chunk(id: String, body: ByteArray) = id.toByteArray() + le32(body.size) + body
        val fmt = byteArrayOf(1, 0, 1, 0) + le32(8000) + le32(8000) + byteArrayOf(1, 0, 8, 0)
        file.writeBytes(chunk("RIFF", "WAVE".toByteArray() + chunk("fmt ", fmt) + chunk("data", ByteArray(8000 * seconds) { 0x80.toByte() })))
    }

    /** Runs app time: the main looper, Compose's clock, and real time for the IO threads. */
    private fun advance(ms: Long) {
        repeat((ms / 100).toInt()) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
        }
    }

    private fun currentLine() = compose.onNodeWithTag("lyrics_current_line", useUnmergedTree = true)

    // J12: the playing song's synced lines follow the position; a typed search shows other lyrics.
    @Test
    fun playerShowsSyncedLyricsAndSearches() {
        val music = tmp.newFolder("Music")
        wav(File(music, "Nova - Dawn.wav"), 20)
        val lyrics = tmp.newFolder("lyrics")
        File(lyrics, "Nova - Dawn.lrc").writeText("[00:00.20]First light\n[00:03.00]Morning\n[00:15.00]Noon")
        File(lyrics, "Solo - Ballad.txt").writeText("Verse one\nVerse two")
        FolderMediaStore.install(music)
        val url = LyricsStubServer(lyrics).also { server = it }.start()
        System.setProperty("nova.lyrics.lrclib", url)
        System.setProperty("nova.lyrics.ovh", url)

        compose.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java).use {
            advance(2000)
            compose.onAllNodesWithText("Dawn").onFirst().performClick()
            advance(1000)
            compose.onNodeWithTag("mini_player").performClick()
            advance(1000)
            currentLine().assertTextEquals("First light")
            advance(3000)
            currentLine().assertTextEquals("Morning")

            compose.onNodeWithTag("lyrics_search_title").performScrollTo().performTextInput("Ballad")
            compose.onNodeWithTag("lyrics_search_artist").performTextInput("Solo")
            compose.onNodeWithTag("lyrics_search_button").performClick()
            advance(1000)
            compose.onNodeWithTag("lyrics_line_1", useUnmergedTree = true).performScrollTo()
            compose.onAllNodesWithText("Verse two").onFirst().assertTextEquals("Verse two")
        }
    }
}
