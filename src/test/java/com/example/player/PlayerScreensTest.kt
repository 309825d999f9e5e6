/*
 * Drives the mini player and the full player through MainActivity over a temporary folder of three
 * 60-second WAVs. start installs the folder as the media store and grants audio permission. It
 * blocks binding to MusicService and installs a Coil loader that turns crossfade off. It then
 * stops any shared player, freezes Compose's clock, launches the activity and waits for the
 * "Charlie" row. Every step goes through tap, waitFor and waitUntil, which advance the player and
 * Compose together in 16 ms slices, so progress and track changes move only as the test steps
 * them. stop closes the activity, stops the player and resets Coil.
 */
package com.example.player

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import coil.Coil
import coil.ImageLoader
import coil.intercept.Interceptor
import com.example.MainActivity
import com.example.stubs.audio.PacedAudioTrack
import com.example.stubs.mediastore.FolderMediaStore
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The mini player (J10) and the full player (J11), through MainActivity over a folder of three songs. */
@RunWith(RobolectricTestRunner::class)
// A tall screen shows the whole player, queue included, without scrolling.
@Config(qualifiers = "w411dp-h2000dp-xhdpi", shadows = [PacedAudioTrack::class], instrumentedPackages = ["androidx.media3"])
class PlayerScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = androidx.test.core.app.ApplicationProvider.getApplicationContext()
    private lateinit var music: File
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun start() {
        music = tmp.newFolder("music")
        listOf("Alpha", "Bravo", "Charlie").forEach { writeWav(File(music, "Band - $it.wav"), 60) }
        FolderMediaStore.install(music)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MusicService::class.java))
        // Coil's crossfade runs on the app clock, which stands still while Compose waits for idle:
        // a crossfade begun then would redraw for ever. The artwork shows at once instead.
        Coil.setImageLoader(ImageLoader.Builder(app).components {
            add(object : Interceptor {
                // Rebuilds every image request with crossfade off before it proceeds, so artwork
                // draws in one frame.
                override suspend fun intercept(chain: Interceptor.Chain) = chain.proceed(chain.request.newBuilder().crossfade(false).build())
            })
        }.build())
        stopPlayer(app)
        compose.mainClock.autoAdvance = false
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The third song's row showing means the list has loaded before any test taps it.
        waitFor(row("Charlie"))
    }

    @After
    fun stop() {
        scenario.close()
        stopPlayer(app)
        Coil.reset()
    }

    // J10: a tapped song plays in the mini player, whose progress runs with app time and stops
    // while paused; the next song, whose file is gone, shows its error in a snackbar.
    @Test
    fun miniPlayerPlaysPausesAndReportsAMissingFile() {
        tap(row("Alpha"))
        waitFor(playing("Alpha"))
        advance(3_000)
        // 3 s of a 60-second song is about 0.05 of the bar, so 0.02 leaves slack for start-up.
        val progress = progress()
        assertTrue("progress $progress", progress > 0.02f)
        tap(hasTestTag("mini_play_pause") and hasContentDescription("Pause"))
        waitFor(hasTestTag("mini_play_pause") and hasContentDescription("Play"))
        val paused = progress()
        advance(2_000)
        // Two seconds of app time while paused must leave the bar exactly where it stopped.
        assertEquals(paused, progress())
        tap(hasTestTag("mini_play_pause"))
        advance(2_000)
        assertTrue(progress() > paused)

        // Bravo's file is deleted after the scan, so its row remains but opening it fails.
        File(music, "Band - Bravo.wav").delete()
        // A scanned song plays from its content URI, so the player itself reports the missing file.
        tap(hasTestTag("mini_next"))
        waitFor(hasText("Playback error for 'Band - Bravo'", substring = true))
    }

    // J11: the full player's controls, choices and queue, then share, heart, collapse and the
    // equalizer.
    @Test
    fun fullPlayerControlsQueueAndActions() {
        tap(row("Alpha"))
        tap(hasTestTag("mini_player"))
        waitFor(hasTestTag("player_screen"))
        // One queue item for each of the three songs.
        assertEquals(3, count(tagPrefix("player_queue_item_")))
        // From Alpha, previous wraps to Charlie, then next wraps back to Alpha, then moves to
        // Bravo.
        tap(hasTestTag("player_previous"))
        waitFor(playing("Charlie"))
        tap(hasTestTag("player_next"))
        waitFor(playing("Alpha"))
        tap(hasTestTag("player_next"))
        waitFor(playing("Bravo"))

        // The slider's progress is in milliseconds here: 30 000 seeks to 30 s, which the player
        // shows as 0:30.
        compose.onNode(hasTestTag("player_seek")).performSemanticsAction(SemanticsActions.SetProgress) { it(30_000f) }
        advance(400)
        waitFor(hasText("0:30"))
        // Each tap moves repeat one step, and the content description names the new mode.
        for (mode in listOf("all", "one", "off")) {
            tap(hasTestTag("player_repeat"))
            waitFor(hasTestTag("player_repeat") and hasContentDescription("Repeat $mode"))
        }
        tap(hasTestTag("player_shuffle"))
        waitFor(hasTestTag("player_shuffle") and hasContentDescription("Shuffle on"))
        tap(hasTestTag("player_speed_1.5"))
        compose.onNode(hasTestTag("player_speed_1.5")).assertIsSelected()

        // A one-minute timer shows a time "left"; cancel shows off, and end of track shows its own
        // status.
        tap(hasTestTag("player_sleep_1"))
        waitFor(hasTestTag("player_sleep_status") and hasText(" left", substring = true))
        tap(hasTestTag("player_sleep_cancel"))
        waitFor(hasTestTag("player_sleep_status") and hasText("Sleep timer: off"))
        tap(hasTestTag("player_sleep_end_of_track"))
        waitFor(hasTestTag("player_sleep_status") and hasText("Sleep timer: end of track"))

        // Removing index 2 leaves two items, and clearing leaves only the current song.
        tap(hasTestTag("player_queue_remove_2"))
        waitUntil { count(tagPrefix("player_queue_item_")) == 2 }
        tap(hasTestTag("player_queue_clear"))
        waitUntil { count(tagPrefix("player_queue_item_")) == 1 }

        tap(hasTestTag("player_share"))
        // Share starts a chooser whose wrapped intent is ACTION_SEND.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The single-argument getParcelableExtra is deprecated on newer SDKs, which is why the
        // warning is suppressed.
        @Suppress("DEPRECATION")
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action)

        tap(hasTestTag("player_favorite"))
        waitFor(hasTestTag("player_favorite") and hasContentDescription("Remove from favorites"))
        tap(hasTestTag("player_collapse"))
        waitUntil { count(hasTestTag("player_screen")) == 0 }
        // The song's row in the list shows the favourite too; its id comes from the row's test
        // tag.
        waitFor(hasTestTag("favorite_button_${idOf("Bravo")}") and hasContentDescription("Remove from favorites"))
        tap(hasTestTag("mini_player"))
        tap(hasTestTag("player_equalizer"))
        waitFor(hasTestTag("eq_back"))
    }

    private fun row(title: String) = hasText(title, substring = true) and tagPrefix("song_row_")

    /** The mini player merges its texts into its own node. */
    private fun playing(title: String) = hasTestTag("mini_player") and hasText(title, substring = true)

    /**
     * The id is the row tag with "song_row_" removed.
     */
    private fun idOf(title: String) = compose.onAllNodes(row(title)).fetchSemanticsNodes().first()
        .config[SemanticsProperties.TestTag].removePrefix("song_row_")

    /**
     * Reads the current value of the mini player's progress bar from its semantics.
     */
    private fun progress() = compose.onNode(hasTestTag("mini_progress")).fetchSemanticsNode()
        .config[SemanticsProperties.ProgressBarRangeInfo].current

    private fun tagPrefix(prefix: String) = SemanticsMatcher("test tag starts with $prefix") {
        it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true
    }

    /**
     * Passing false means no exception is thrown while no Compose root exists.
     */
    private fun count(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes(false).size

    private fun waitUntil(what: String = "condition", done: () -> Boolean) {
        // Up to 100 polls with advance(100) between them; each advance runs 7 slices (112 ms), so
        // about 11 s of app time before it fails.
        repeat(100) { if (done()) return; advance(100) }
        throw AssertionError("$what never held")
    }

    private fun waitFor(matcher: SemanticsMatcher) = waitUntil(matcher.description) { count(matcher) > 0 }

    private fun tap(matcher: SemanticsMatcher) {
        waitFor(matcher)
        // performClick sends touch input at the node's position, so the node must be on screen,
        // which the tall screen ensures.
        compose.onAllNodes(matcher)[0].performClick()
        advance(400)
    }

    /** Runs app time: the main looper with the player's thread, Compose's clock, and real time for IO. */
    private fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            runPlayer(app, 16)
            compose.mainClock.advanceTimeBy(16)
            left -= 16
        }
        // Runs whatever the last slice posted to the main looper, so the next query sees the
        // updated state.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
