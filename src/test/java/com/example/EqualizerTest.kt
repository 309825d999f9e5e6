/*
 * Tests the equalizer in two ways under Robolectric. A UI walk goes from the home tile through a
 * preset, a band edit, the enable switch, a saved custom preset and the back button. Direct checks
 * cover preset-name lookup in AudioEqualizerState and band-index bounds in PlaybackManager.
 * gains() reads the ten band sliders' values through semantics, so the assertions check what the
 * screen exposes.
 */
package com.example

import android.app.Application
import android.content.ComponentName
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.db.NovaDatabase
import com.example.model.AudioEqualizerState
import com.example.player.MusicService
import com.example.player.PlaybackManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EqualizerTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    // Robolectric cannot bind the media session service: the player's MediaController is refused.
    @Before
    fun refuseSessionBinding() {
        shadowOf(context as Application).declareComponentUnbindable(ComponentName(context, MusicService::class.java))
    }

    private fun gains() = (0 until 10).map {
        // Each eq_band_i slider exposes its gain as the current value of ProgressBarRangeInfo,
        // read straight from the semantics node.
        rule.onNodeWithTag("eq_band_$it").fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current
    }

    @Test
    fun rockPresetBandEditSwitchAndCustomPresetSave() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithTag("home_tile_equalizer").performClick()
            rule.onNodeWithTag("eq_preset_Rock").performClick()
            rule.onNodeWithTag("eq_preset_Rock").assertIsSelected()
            assertEquals(listOf(5f, 4f, 3f, 1f, -1f, -1f, 2f, 4f, 5f, 5f), gains())

            // Moving band 3 from Rock's 1 dB to 6 dB is enough to take the screen off the named
            // preset.
            rule.onNodeWithTag("eq_band_3").performSemanticsAction(SemanticsActions.SetProgress) { it(6f) }
            rule.onNodeWithText("Preset: Custom").assertExists()
            rule.onNodeWithTag("eq_preset_Rock").assertIsNotSelected()

            rule.onNodeWithTag("eq_enabled_switch").performClick()
            rule.onNodeWithTag("eq_enabled_switch").assertIsOff()

            rule.onNodeWithTag("eq_custom_name_field").performScrollTo().performTextInput("My Mix")
            rule.onNodeWithTag("eq_save_preset").performClick()
            val dao = NovaDatabase.getDatabase(context).musicDao()
            // The save lands in the database asynchronously, so the test polls the DAO's first
            // emission for up to five seconds before reading the row.
            rule.waitUntil(5_000) { runBlocking { dao.getCustomEqPresets().first() }.any { it.name == "My Mix" } }
            val saved = runBlocking { dao.getCustomEqPresets().first() }.single { it.name == "My Mix" }
            // The stored bands are the Rock gains with band 3 replaced by 6, written as
            // comma-joined floats. Turning the switch off left them unchanged.
            assertEquals("5.0,4.0,3.0,6.0,-1.0,-1.0,2.0,4.0,5.0,5.0", saved.bandsJson)

            rule.onNodeWithTag("eq_back").performScrollTo().performClick()
            rule.onNodeWithTag("home_tile_equalizer").assertExists()
        }
    }

    @Test
    fun presetNamesMatchLooselyAndOutOfRangeBandsAreIgnored() {
        val rock = AudioEqualizerState.getPreset("Rock")
        assertEquals(5f, rock[0].gainDb)
        // Lookup trims the name and ignores case, so "  rOCK " yields the Rock bands. A longer
        // name such as "Rock and Roll" is not cut down to a known prefix; it falls back to
        // defaultBands.
        assertEquals(rock, AudioEqualizerState.getPreset("  rOCK "))
        assertEquals(7f, AudioEqualizerState.getPreset("BASS BOOST")[0].gainDb)
        assertEquals(AudioEqualizerState.defaultBands(), AudioEqualizerState.getPreset("Rock and Roll"))

        val manager = PlaybackManager(context)
        manager.setEqualizerBand(2, 4f)
        val edited = manager.eqState.value
        assertEquals(4f, edited.bands[2].gainDb)
        // Indexes 10 and -1 lie outside the ten bands and are ignored, so the state afterwards
        // equals the one after the valid edit.
        manager.setEqualizerBand(10, 9f)
        manager.setEqualizerBand(-1, 9f)
        assertEquals(edited, manager.eqState.value)
    }
}
