/*
 * Builds the settings page only from the values and callbacks it is given: four cards of radio
 * rows and one card of link rows, all inside one scrolling column. No choice is held here. Each
 * row is drawn selected by comparing its option with the current value passed in, and a click only
 * reports the option through its callback. A radio therefore turns on only after the caller stores
 * the choice and recomposes the screen with it. Every title comes from StringResources in
 * currentLanguage, and every row gets a test tag built from its option's name or code.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.model.AppLanguage
import com.example.model.AudioQuality
import com.example.model.ThemeType
import com.example.ui.i18n.StringResources

/**
 * Theme, language, playback and download quality, each a list with the current choice's radio
 * button on, then the privacy and terms entries. Section titles follow the current language.
 */
@Composable
fun SettingsScreen(
    currentTheme: ThemeType,
    currentLanguage: AppLanguage,
    audioQuality: AudioQuality,
    downloadQuality: AudioQuality,
    onThemeTypeChange: (ThemeType) -> Unit,
    onAudioQualityChange: (AudioQuality) -> Unit,
    onDownloadQualityChange: (AudioQuality) -> Unit,
    onAppLanguageChange: (AppLanguage) -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenTerms: () -> Unit
) {
    // Every lookup uses currentLanguage, so a language change recomposes the screen with all
    // titles from the new table. As SettingsTest shows, a key missing from that table comes back
    // in English, and an unknown key comes back as itself.
    val text = { key: String -> StringResources.get(key, currentLanguage) }
    // The page is taller than the screen, so tests call performScrollTo before clicking lower rows
    // such as the quality or legal entries.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = text(StringResources.SETTINGS_TITLE),
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold)
        )

        SettingsSection(text(StringResources.APP_THEME), text(StringResources.THEME_SUBTITLE)) {
            // The label is built from the enum name: AMOLED_MONO splits into AMOLED and MONO, each
            // is lowercased with its first letter raised, giving "Amoled Mono". The tag keeps the
            // raw name, as in theme_CRIMSON.
            ThemeType.entries.forEach { theme ->
                SettingsChoiceRow(
                    label = theme.name.split('_').joinToString(" ") { it.lowercase().replaceFirstChar(Char::uppercase) },
                    selected = theme == currentTheme,
                    tag = "theme_${theme.name}",
                    onClick = { onThemeTypeChange(theme) }
                )
            }
        }

        SettingsSection(text(StringResources.LANGUAGE)) {
            // Each language shows its own nativeName, while the tag uses the code, so Arabic is
            // found as language_ar.
            AppLanguage.entries.forEach { language ->
                SettingsChoiceRow(
                    label = language.nativeName,
                    selected = language == currentLanguage,
                    tag = "language_${language.code}",
                    onClick = { onAppLanguageChange(language) }
                )
            }
        }

        // Playback and download draw the same AudioQuality list. Only the compared value, the
        // callback and the tag prefix differ: LOSSLESS_FLAC is audio_quality_LOSSLESS_FLAC here
        // and download_quality_LOSSLESS_FLAC below, so each section holds its own choice.
        SettingsSection(text(StringResources.AUDIO_QUALITY)) {
            AudioQuality.entries.forEach { quality ->
                SettingsChoiceRow(
                    label = "${quality.title} • ${quality.bitrate}",
                    selected = quality == audioQuality,
                    tag = "audio_quality_${quality.name}",
                    onClick = { onAudioQualityChange(quality) }
                )
            }
        }

        SettingsSection(text(StringResources.DOWNLOAD_QUALITY)) {
            AudioQuality.entries.forEach { quality ->
                SettingsChoiceRow(
                    label = "${quality.title} • ${quality.bitrate}",
                    selected = quality == downloadQuality,
                    tag = "download_quality_${quality.name}",
                    onClick = { onDownloadQualityChange(quality) }
                )
            }
        }

        // These rows carry no selected state and only fire the navigation callbacks.
        SettingsSection(text(StringResources.LEGAL_POLICIES)) {
            SettingsLinkRow(text(StringResources.PRIVACY_POLICY), "settings_privacy", onOpenPrivacy)
            SettingsLinkRow(text(StringResources.TERMS_OF_SERVICE), "settings_terms", onOpenTerms)
        }
    }
}

/**
 * A card with a bold title, then a muted subtitle only when one is given (of the shown callers,
 * only the theme section passes one), then the caller's rows stacked in the card's column.
 */
@Composable
private fun SettingsSection(title: String, subtitle: String? = null, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(text = title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            content()
        }
    }
}

/**
 * The whole row is the selectable node, with the RadioButton role. The RadioButton gets onClick =
 * null, so it only draws state and takes no taps itself. This keeps the tag and the selected state
 * on the same node, which SettingsTest matches with hasTestTag and isSelected.
 */
@Composable
private fun SettingsChoiceRow(label: String, selected: Boolean, tag: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onClick, role = Role.RadioButton)
            .testTag(tag),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(text = label, modifier = Modifier.padding(start = 8.dp))
    }
}

/**
 * A full-width tappable row. Padding comes after clickable, so the 12 dp above and below lies
 * inside the tap area, and the label's weight pushes the chevron to the end.
 */
@Composable
private fun SettingsLinkRow(label: String, tag: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .testTag(tag)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, modifier = Modifier.weight(1f))
        Icon(Icons.Default.ChevronRight, contentDescription = null)
    }
}
