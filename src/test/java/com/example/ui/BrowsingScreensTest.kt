package com.example.ui

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.player.MusicService
import com.example.player.stopPlayer
import com.example.stubs.audio.PacedAudioTrack
import com.example.stubs.mediastore.FolderMediaStore
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Home, Explore, Library, playlists, the song sheet and favorites (J3-J9), through MainActivity over
 * a music folder of four songs in two sub-folders, indexed by the MediaStore stand-in.
 */
@RunWith(RobolectricTestRunner::class)
// Songs play at their own pace (PacedAudioTrack), so a tapped one is still playing when checked.
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = [PacedAudioTrack::class], instrumentedPackages = ["androidx.media3"])
class BrowsingScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var music: File
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun start() {
        music = tmp.newFolder("music")
        wav("Rock/Alpha Band - First Light")
        wav("Rock/Alpha Band - Second Wind")
        wav("Jazz/Blue Trio - Night Walk")
        wav("Jazz/Cool Cats - Slow Rain")
        FolderMediaStore.install(music)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        // Robolectric cannot bind the media session service: the player's MediaController is refused.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MusicService::class.java))
        stopPlayer(app)
        // The player's animations never idle: app time moves only as advance() moves it.
        compose.mainClock.autoAdvance = false
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor(title("Night Walk"))
    }

    @After
    fun stop() = scenario.close()

    // J3: Home shows its sections; tapping a song plays and marks it and records it as recently
    // played; each tile opens its tool and the tool's back returns.
    @Test
    fun homeShowsSectionsAndTilesOpenTheTools() {
        listOf("Welcome back", "Welcome to Nova Music", "Recently Played", "Favorites", "All Songs").forEach { waitFor(hasText(it)) }
        val id = idOf("First Light")
        tap(hasTestTag("song_row_$id"))
        waitFor(hasTestTag("song_row_$id") and hasContentDescription("Now playing"))
        waitFor(hasTestTag("recent_$id"))
        for ((tile, back) in listOf("equalizer" to "eq_back", "insights" to "insights_back", "duplicates" to "duplicates_back")) {
            tap(hasTestTag("home_tile_$tile"))
            tap(hasTestTag(back))
            waitFor(hasTestTag("home_tile_$tile"))
        }
    }

    // J4: typed text filters by artist, title or album ignoring case, nothing matches nothing, and
    // the scan action picks up a new file.
    @Test
    fun exploreFiltersAndRescans() {
        tap(hasTestTag("nav_item_explore"))
        type("ALPHA")
        waitFor(title("First Light"))
        assertEquals(2, count(tagPrefix("song_row_")))
        type("walk")
        assertEquals(listOf("Night Walk"), titlesShown())
        type("no such song")
        assertEquals(0, count(tagPrefix("song_row_")))
        waitFor(hasText("No matching songs"))
        type("")
        wav("Jazz/Blue Trio - Late Hour")
        tap(hasTestTag("scan_button"))
        waitFor(title("Late Hour"))
    }

    // J5 and the folder grouping: one group per directory with its track count; the folder's sheet
    // lists only its songs, and a song tapped there plays and closes the sheet.
    @Test
    fun libraryShowsSongsFavoritesAndFolders() {
        tap(hasTestTag("nav_item_library"))
        assertEquals(4, count(tagPrefix("song_row_")))
        tap(hasTestTag("library_tab_favorites"))
        waitFor(hasText("No favorites yet"))
        tap(hasTestTag("library_tab_folders"))
        waitFor(hasTestTag("folder_Jazz") and hasText("2 tracks • 0 min"))
        waitFor(hasTestTag("folder_Rock") and hasText("2 tracks • 0 min"))
        tap(hasTestTag("folder_Rock"))
        assertEquals(listOf("First Light", "Second Wind"), titlesShown().sorted())
        tap(title("Second Wind") and tagPrefix("song_row_"))
        waitFor(hasTestTag("mini_player"))
        assertEquals(0, count(hasTestTag("folder_sheet")))
    }

    // J6 and J7: a playlist made with a name and a description shows in Library; a song added to it
    // from the sheet shows in its detail screen, and back returns to Library.
    @Test
    fun createdPlaylistShowsAndHoldsTheSongAddedFromTheSheet() {
        tap(hasTestTag("nav_item_library"))
        tap(hasTestTag("create_playlist_button"))
        tap(hasTestTag("playlist_cancel"))
        assertEquals(0, count(hasTestTag("playlist_name_field")))
        createPlaylist("Road Trip", "Songs for the car")
        tap(hasTestTag("library_tab_playlists"))
        waitFor(hasText("Road Trip") and hasText("Songs for the car"))
        val playlist = tagOf(tagPrefix("playlist_"))
        tap(hasTestTag("library_tab_songs"))
        longPress("Night Walk")
        tap(hasTestTag("sheet_add_to_playlist_${playlist.removePrefix("playlist_")}"))
        tap(hasTestTag("library_tab_playlists"))
        tap(hasTestTag(playlist))
        waitFor(title("Night Walk"))
        assertEquals(listOf("Night Walk"), titlesShown())
        tap(hasTestTag("playlist_back"))
        waitFor(hasTestTag("create_playlist_button"))
    }

    // J8: each sheet row does what it says; edit and delete show their snackbars; the scrim closes it.
    @Test
    fun songSheetActions() {
        tap(hasTestTag("nav_item_library"))
        val id = idOf("Slow Rain")
        longPress("Slow Rain")
        compose.onNode(hasContentDescription("Close sheet")).performSemanticsAction(SemanticsActions.OnClick)
        advance(400)
        assertEquals(0, count(hasTestTag("sheet_play")))
        longPress("Slow Rain")
        tap(hasTestTag("sheet_favorite"))
        waitFor(hasTestTag("favorite_button_$id") and hasContentDescription("Remove from favorites"))
        longPress("Slow Rain")
        tap(hasTestTag("sheet_share"))
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals(Intent.ACTION_SEND, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))?.action)
        longPress("Slow Rain")
        tap(hasTestTag("sheet_add_to_queue"))
        waitFor(hasTestTag("mini_player"))
        longPress("Night Walk")
        tap(hasTestTag("sheet_play_next"))
        tap(hasTestTag("mini_next"))
        waitFor(hasTestTag("mini_player") and title("Night Walk"))
        longPress("Night Walk")
        tap(hasTestTag("sheet_edit"))
        compose.onNode(hasTestTag("edit_title_field")).performTextClearance()
        compose.onNode(hasTestTag("edit_title_field")).performTextInput("Blue Trio - Midnight Walk")
        tap(hasTestTag("edit_save"))
        waitFor(hasText("Tags updated for 'Blue Trio - Midnight Walk'."))
        waitFor(title("Midnight Walk") and tagPrefix("song_row_"))
        longPress("Second Wind")
        tap(hasTestTag("sheet_delete"))
        waitFor(hasText("'Alpha Band - Second Wind' deleted from storage."))
        assertEquals(0, count(title("Second Wind") and tagPrefix("song_row_")))
        assertFalse(File(music, "Rock/Alpha Band - Second Wind.wav").exists())
        longPress("First Light")
        tap(hasTestTag("sheet_explore"))
        waitFor(hasTestTag("search_field"))
    }

    // J9: a heart set on Home shows on Home's favorites, Library's songs and favorites, and the sheet;
    // unset there, it leaves them all.
    @Test
    fun heartsAgreeAcrossTheLists() {
        val id = idOf("Second Wind")
        tap(hasTestTag("favorite_button_$id"))
        waitFor(hasTestTag("favorite_$id"))
        tap(hasTestTag("nav_item_library"))
        waitFor(hasTestTag("favorite_button_$id") and hasContentDescription("Remove from favorites"))
        longPress("Second Wind")
        waitFor(hasTestTag("sheet_favorite") and hasText("Remove from favorites"))
        tap(hasTestTag("sheet_favorite"))
        waitFor(hasTestTag("favorite_button_$id") and hasContentDescription("Add to favorites"))
        tap(hasTestTag("library_tab_favorites"))
        waitFor(hasText("No favorites yet"))
        tap(hasTestTag("nav_item_home"))
        waitFor(hasText("No favorites yet"))
    }

    /** A mono 16-bit 8 kHz silent WAV of 12 s, named "Artist - Title" under the music folder. */
    private fun wav(name: String) {
        val data = 8000 * 2 * 12
        val buf = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        buf.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        File(music, "$name.wav").apply { parentFile!!.mkdirs() }.writeBytes(buf.array())
    }

    /** Lets the app run: the main looper, Compose's clock, and real time for the database threads. */
    private fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            Thread.sleep(4)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            compose.mainClock.advanceTimeBy(16)
            left -= 16
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun count(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes(false).size

    private fun waitFor(matcher: SemanticsMatcher) {
        repeat(300) { if (count(matcher) > 0) return; advance(100) }
        throw AssertionError("never showed: ${matcher.description}")
    }

    private fun tap(matcher: SemanticsMatcher) {
        waitFor(matcher)
        compose.onNode(matcher).performClick()
        advance(400)
    }

    private fun longPress(title: String) {
        val row = title(title) and tagPrefix("song_row_")
        waitFor(row)
        compose.onNode(row).performTouchInput { longClick() }
        advance(400)
    }

    private fun type(text: String) {
        compose.onNode(hasTestTag("search_field")).performTextClearance()
        if (text.isNotEmpty()) compose.onNode(hasTestTag("search_field")).performTextInput(text)
        advance(400)
    }

    private fun createPlaylist(name: String, description: String) {
        tap(hasTestTag("create_playlist_button"))
        waitFor(hasTestTag("playlist_name_field"))
        compose.onNode(hasTestTag("playlist_name_field")).performTextInput(name)
        compose.onNode(hasTestTag("playlist_description_field")).performTextInput(description)
        tap(hasTestTag("playlist_confirm"))
    }

    private fun tagPrefix(prefix: String) = SemanticsMatcher("test tag starts with $prefix") {
        it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true
    }

    private fun tagOf(matcher: SemanticsMatcher): String {
        waitFor(matcher)
        return compose.onAllNodes(matcher).fetchSemanticsNodes().first().config[SemanticsProperties.TestTag]
    }

    private fun idOf(name: String) = tagOf(title(name) and tagPrefix("song_row_")).removePrefix("song_row_")

    private fun titlesShown() = compose.onAllNodes(tagPrefix("song_row_")).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].first().text.substringAfter(" - ") }

    /** MediaStore titles an untagged file by its name, "Artist - Title". */
    private fun title(name: String) = hasText(" - $name", substring = true)
}
