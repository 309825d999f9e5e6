/*
 * Runs two tool screens end to end through MainActivity over a folder of generated WAV files that
 * FolderMediaStore serves as the device's media. Each test writes its files, installs the store
 * and launches the app. It then waits for the scan to list songs on Home, opens Insights or
 * Duplicates from a Home tile, and goes back. The helpers build tag-prefix matchers and poll for
 * nodes for up to ten seconds, since scanning and playback update the screen asynchronously.
 */
package com.example

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.player.MusicService
import com.example.player.stopPlayer
import com.example.stubs.audio.PacedAudioTrack
import com.example.stubs.mediastore.FolderMediaStore
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// Songs play at their own pace (PacedAudioTrack), so a tapped one does not run on to the next.
@Config(shadows = [PacedAudioTrack::class], instrumentedPackages = ["androidx.media3"])
class ToolScreensTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The folder is created on first use under the app's files directory; wav() creates the
     * parents of subfolder paths such as a/Echo.wav.
     */
    private val musicDir by lazy { File(context.filesDir, "music").apply { mkdirs() } }

    // Audio access is granted as a user would; Robolectric cannot bind the media session service,
    // so the player's MediaController is refused.
    @Before
    fun grantAudioAccess() {
        val app = context as Application
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        shadowOf(app).declareComponentUnbindable(ComponentName(context, MusicService::class.java))
        stopPlayer(context)
    }

    /** A silent 8 kHz mono WAV of [seconds] whose LIST/INFO chunk names its title and artist. */
    private fun wav(path: String, title: String, artist: String, seconds: Int = 12) {
        // Each INFO entry is its NUL-terminated text, padded to an even length.
        fun info(id: String, text: String) =
            id.toByteArray() + le32(text.length + 1) + text.toByteArray() + ByteArray(2 - text.length % 2)
        // info() appends the NUL and the padding in one array. "One" has 3 characters, so its size
        // is 4 and one zero byte follows. "Solo" has 4, so its size is 5 and two zero bytes
        // follow, keeping every entry an even length.
        val list = "INFO".toByteArray() + info("INAM", title) + info("IART", artist)
        // 8000 samples per second at 2 bytes each, so a default 12-second file holds 192 000 bytes
        // of silence.
        val data = 8000 * 2 * seconds
        // PCM format 1, one channel, 8000 Hz, a byte rate of 16 000, a 2-byte block and 16 bits
        // per sample, all little-endian as WAV requires.
        val fmt = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).array()
        val body = "WAVE".toByteArray() + "fmt ".toByteArray() + le32(16) + fmt +
            "LIST".toByteArray() + le32(list.size) + list + "data".toByteArray() + le32(data) + ByteArray(data)
        // The RIFF size counts everything after it, which is the whole body including the WAVE id.
        File(musicDir, path).apply { parentFile!!.mkdirs() }.writeBytes("RIFF".toByteArray() + le32(body.size) + body)
    }

    private fun le32(v: Int) = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()

    /**
     * Tags end in song ids the test does not know, so nodes are matched by tag prefix. A node
     * without a tag never matches.
     */
    private fun tagged(prefix: String) = SemanticsMatcher("tag $prefix*") {
        it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true
    }

    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for the library scan to list the song row, scrolled into view. */
    private fun scrollToRow(title: String) = (tagged("song_row_") and hasText(title)).also { row ->
        rule.waitUntil(10_000) { runCatching { rule.onNodeWithTag("home_list").performScrollToNode(row) }.isSuccess }
    }

    @Test
    fun insightsCountThreePlaysAndTheTopArtist() {
        wav("One.wav", "One", "Nova Band")
        wav("Two.wav", "Two", "Nova Band")
        wav("Three.wav", "Three", "Solo")
        wav("Four.wav", "Four", "Quiet")
        FolderMediaStore.install(musicDir)
        ActivityScenario.launch(MainActivity::class.java).use {
            for (title in listOf("One", "Two", "Three")) {
                // Three taps give three plays. Insights later expects Plays 3, four saved songs,
                // and Nova Band with 2 plays, since One and Two are its songs.
                rule.onNode(scrollToRow(title)).performClick()
            }
            rule.onNodeWithTag("home_list").performScrollToNode(tagged("home_tile_insights"))
            rule.onNodeWithTag("home_tile_insights").performClick()
            waitFor(hasText("Plays") and hasText("3"))
            rule.onNode(hasText("Saved songs") and hasText("4")).assertExists()
            rule.onNode(hasText("Nova Band") and hasText("2 plays")).assertExists()
            rule.onNodeWithTag("insights_back").performClick()
            rule.onNodeWithTag("home_list").assertExists()
        }
    }

    @Test
    fun duplicateCopyIsRemovedAndTheGroupGoes() {
        wav("a/Echo.wav", "Echo", "Twin")
        wav("b/Echo.wav", "Echo", "Twin")
        wav("Other.wav", "Other", "Twin")
        FolderMediaStore.install(musicDir)
        ActivityScenario.launch(MainActivity::class.java).use {
            // Waiting for Other's row shows that the scan has listed the files before the
            // duplicates screen opens.
            scrollToRow("Other")
            rule.onNodeWithTag("home_list").performScrollToNode(tagged("home_tile_duplicates"))
            rule.onNodeWithTag("home_tile_duplicates").performClick()
            // Removal buttons carry per-song tags, so a prefix matcher finds them. onNode then
            // requires exactly one, for the single Echo pair.
            waitFor(tagged("duplicate_remove_"))
            rule.onNodeWithText("Echo").assertExists()
            rule.onNode(tagged("duplicate_remove_")).performClick()
            waitFor(hasText("Duplicate removed from your library!"))
            // After the removal the only group is gone, so the empty message follows the
            // confirmation.
            waitFor(hasText("No duplicate songs found in your library."))
            rule.onNodeWithTag("duplicates_back").performClick()
            rule.onNodeWithTag("home_list").assertExists()
        }
        // The removed copy leaves the disk as well.
        assertTrue(File(musicDir, "a/Echo.wav").exists() != File(musicDir, "b/Echo.wav").exists())
    }
}
