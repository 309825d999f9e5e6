/*
 * Drives the full player through MainActivity to check that lyrics follow playback and that a
 * typed title and artist load other lyrics. The test first writes a 30-second WAV and lyric files
 * into temporary folders and installs the music folder as the media store. It starts a
 * LyricsStubServer over the lyric folder and points both lyrics system properties at its URL. It
 * then launches the activity with Compose's clock frozen, so time moves only when advance runs.
 * tap and waitFor poll the semantics tree, and stop shuts the server and the player and clears
 * both properties after the test.
 */
package com.example.lyrics

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.player.MusicService
import com.example.player.runPlayer
import com.example.player.stopPlayer
import com.example.player.writeWav
import com.example.stubs.audio.PacedAudioTrack
import com.example.stubs.lyrics.LyricsStubServer
import com.example.stubs.mediastore.FolderMediaStore
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Lyrics in the full player (J12), through MainActivity with the lyrics stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = [PacedAudioTrack::class])
class LyricsPlayerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Kept in a field so stop can shut the server even when the test fails after starting it; it
     * stays null if the test never reached that point.
     */
    private var stubServer: LyricsStubServer? = null

    @After
    fun stop() {
        stubServer?.stop()
        stopPlayer(app)
        // Clearing both properties stops a later test in the same JVM from reading this test's
        // server URL.
        System.clearProperty("nova.lyrics.lrclib")
        System.clearProperty("nova.lyrics.ovh")
    }

    // J12: the playing song's synced lines follow the position; a typed title and artist show
    // those lyrics instead.
    @Test
    fun playerShowsSyncedLinesAndSearchedLyrics() {
        val music = tmp.newFolder("music")
        writeWav(File(music, "Nova - Dawn.wav"), 30)
        val lyrics = tmp.newFolder("lyrics")
        // The synced lines sit at 0.1 s, 3 s and 20 s, so "First light" is current first and
        // "Morning" after about 3 s of play.
        File(lyrics, "Nova - Dawn.lrc").writeText("[00:00.10]First light\n[00:03.00]Morning\n[00:20.00]Noon")
        File(lyrics, "Solo - Ballad.txt").writeText("Verse one\nVerse two")
        FolderMediaStore.install(music)
        // start returns the base URL, and both property names get that same URL, so one server
        // answers both lookups.
        val url = LyricsStubServer(lyrics).also { stubServer = it }.start()
        System.setProperty("nova.lyrics.lrclib", url)
        System.setProperty("nova.lyrics.ovh", url)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        // Binding to MusicService fails, so the app's controller cannot connect and playback runs
        // only on the player that runPlayer steps.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MusicService::class.java))
        // With auto-advance off, Compose frames move only inside advance, in step with the player
        // thread.
        compose.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java).use {
            tap(hasText("Dawn", substring = true) and hasTestTagPrefix("song_row_"))
            tap(hasTestTag("mini_player"))
            waitFor(hasTestTag("lyrics_current_line") and hasText("First light"))
            waitFor(hasTestTag("lyrics_current_line") and hasText("Morning"))

            compose.onNode(hasTestTag("lyrics_search_title")).performTextInput("Ballad")
            compose.onNode(hasTestTag("lyrics_search_artist")).performTextInput("Solo")
            tap(hasTestTag("lyrics_search_button"))
            // "Verse two" is the second line of Solo - Ballad.txt and is found under
            // lyrics_line_1, so the line tags count from zero.
            waitFor(hasText("Verse two") and hasAnyAncestor(hasTestTag("lyrics_line_1")))
        }
    }

    private fun hasTestTagPrefix(prefix: String) = SemanticsMatcher("test tag starts with $prefix") {
        it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true
    }

    /**
     * Polls up to 300 times with advance(100) between tries; each advance(100) runs 7 slices of 16
     * ms (112 ms), so the wait gives up after about 33.6 s of app time.
     */
    private fun waitFor(matcher: SemanticsMatcher) {
        repeat(300) {
            // Passing false means no exception is thrown while no Compose root exists yet, such as
            // before the activity sets its content.
            if (compose.onAllNodes(matcher).fetchSemanticsNodes(false).isNotEmpty()) return
            advance(100)
        }
        throw AssertionError("never showed: ${matcher.description}")
    }

    /** Clicks through semantics, which reaches nodes scrolled out of the window too. */
    private fun tap(matcher: SemanticsMatcher) {
        waitFor(matcher)
        // When several nodes match, only the first is clicked.
        compose.onAllNodes(matcher)[0].performSemanticsAction(SemanticsActions.OnClick)
        // 400 ms is 25 slices of 16 ms, which lets the click's effects reach both the player and
        // the UI before the next step.
        advance(400)
    }

    /** Runs app time: the main looper with the player's thread, Compose's clock, and real time for IO. */
    private fun advance(ms: Long) {
        var left = ms
        // The loop runs while any time is left, so a request that is not a multiple of 16 rounds
        // up by one slice: 100 ms gives 7 slices.
        while (left > 0) {
            runPlayer(app, 16)
            compose.mainClock.advanceTimeBy(16)
            left -= 16
        }
        // Runs whatever the last slice posted to the main looper, so state updates are visible to
        // the next semantics query.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
