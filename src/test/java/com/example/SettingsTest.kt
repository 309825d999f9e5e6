/*
 * Robolectric tests of the settings flow through MainActivity and of the fallbacks behind it. One
 * test picks a theme, both qualities and Arabic, then recreates the activity. It finds all four
 * still selected and the layout turned right-to-left. Another test opens the terms page from
 * settings and comes back. The last feeds unknown codes and stored names to AppLanguage,
 * SettingsRepository and StringResources and checks the fallback of each.
 */
package com.example

import android.app.Application
import android.content.ComponentName
import android.content.Context
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.repository.SettingsRepository
import com.example.data.repository.dataStore
import com.example.model.AppLanguage
import com.example.model.AudioQuality
import com.example.model.ThemeType
import com.example.player.MusicService
import com.example.ui.i18n.StringResources
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    // The app has one DataStore for the whole process, so every test starts and ends on the defaults.
    // Robolectric cannot bind the media session service: the player's MediaController is refused.
    @Before
    @After
    fun resetSettings() {
        runBlocking { context.dataStore.edit { it.clear() } }
        shadowOf(context as Application).declareComponentUnbindable(ComponentName(context, MusicService::class.java))
    }

    /**
     * onAllNodes with fetchSemanticsNodes returns an empty list instead of failing when nothing
     * matches yet, so this works as a polling condition.
     */
    private fun selected(tag: String) =
        rule.onAllNodes(hasTestTag(tag) and isSelected()).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun themeLanguageAndQualitiesStandAfterRecreate() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithTag("nav_item_settings").performClick()
        val choices = listOf("theme_CRIMSON", "audio_quality_LOSSLESS_FLAC", "download_quality_STANDARD_128KBPS", "language_ar")
        for (tag in choices) {
            // SettingsScreen marks a radio only from the value it gets back, so each click is
            // followed by a wait until the stored choice returns and the row turns selected.
            rule.onNodeWithTag(tag).performScrollTo().performClick()
            rule.waitUntil(5_000) { selected(tag) }
        }

        // Recreating rebuilds the activity, so the choices can only come back from DataStore. The
        // wait ends once the home tab's label has switched to the expected text.
        scenario.recreate()
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("nav_item_home") and hasText("الرئيسية")).fetchSemanticsNodes().isNotEmpty() }
        // Right-to-left: the first tab sits at the right end of the bar.
        assertTrue(rule.onNodeWithTag("nav_item_home").getBoundsInRoot().left > rule.onNodeWithTag("nav_item_settings").getBoundsInRoot().left)
        rule.onNodeWithTag("nav_item_settings").performClick()
        // After recreation, all four choices must again show as selected. This is polled too,
        // since the values arrive through flows.
        for (tag in choices) rule.waitUntil(5_000) { selected(tag) }
        scenario.close()
    }

    @Test
    fun termsOpenLegalCardsAndBackReturns() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithTag("nav_item_settings").performClick()
            // The terms row sits low on the scrolling settings page, hence the scroll. Its tag
            // comes from SettingsLinkRow.
            rule.onNodeWithTag("settings_terms").performScrollTo().performClick()
            rule.onNodeWithText("Acceptance of Agreement").assertExists()
            // The legal page offers scroll-to-index, so a card further down is reached through
            // performScrollToNode, which fails if no such card exists.
            rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Open Source Component Licenses"))
            rule.onNodeWithTag("legal_back").performClick()
            rule.onNodeWithTag("settings_terms").assertExists()
        }
    }

    @Test
    fun unknownCodesNamesAndKeysFallBack() = runBlocking {
        assertEquals(AppLanguage.ENGLISH, AppLanguage.fromCode("xx"))
        // Codes match exactly: "AR" differs from "ar" only in case, yet it still falls back to
        // English.
        assertEquals(AppLanguage.ENGLISH, AppLanguage.fromCode("AR"))
        assertEquals(AppLanguage.ARABIC, AppLanguage.fromCode("ar"))

        // Values that no enum knows are written under the repository's keys before the repository
        // is built, so its flows read them on first collection.
        context.dataStore.edit {
            it[stringPreferencesKey("theme_type")] = "CYBER"
            it[stringPreferencesKey("app_language")] = "klingon"
            it[stringPreferencesKey("audio_quality")] = "AMBIENCE"
            it[stringPreferencesKey("download_quality")] = "PERFORMANCE"
        }
        val settings = SettingsRepository(context)
        // Each unreadable stored name falls back to that setting's default: AMOLED_MONO for the
        // theme, ENGLISH for the language and HIGH_320KBPS for both qualities.
        assertEquals(ThemeType.AMOLED_MONO, settings.themeFlow.first())
        assertEquals(AppLanguage.ENGLISH, settings.languageFlow.first())
        assertEquals(AudioQuality.HIGH_320KBPS, settings.audioQualityFlow.first())
        assertEquals(AudioQuality.HIGH_320KBPS, settings.downloadQualityFlow.first())

        // Turkish lacks the legal keys and every table lacks an unknown one.
        assertEquals("License Terms", StringResources.get(StringResources.LICENSE_TERMS, AppLanguage.TURKISH))
        assertEquals("Settings", StringResources.get(StringResources.SETTINGS_TITLE, AppLanguage.ENGLISH))
        assertEquals("Paramètres", StringResources.get(StringResources.SETTINGS_TITLE, AppLanguage.FRENCH))
        // A key that no table has comes back as the key itself.
        assertEquals("NO_SUCH_KEY", StringResources.get("NO_SUCH_KEY", AppLanguage.KOREAN))
    }
}
