/*
 * Stores four user settings (theme, language, streaming quality and download quality) as strings
 * in one preferences DataStore and exposes each one as a Flow that emits again whenever the store
 * changes. Each reader turns the stored string back into its model type and uses a default when
 * the key is missing. Each setter writes a single key through an atomic edit. Enum settings are
 * saved by constant name, while the language is saved by its code.
 */
package com.example.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.example.model.AppLanguage
import com.example.model.AudioQuality
import com.example.model.ThemeType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The app's one preferences DataStore, holding the settings below.
 */
val Context.dataStore by preferencesDataStore(name = "settings")

class SettingsRepository(private val context: Context) {

    // These key strings are what gets persisted, so renaming one leaves the old saved value unread
    // and the setting falls back to its default.
    private val KEY_THEME = stringPreferencesKey("theme_type")
    private val KEY_LANGUAGE = stringPreferencesKey("app_language")
    private val KEY_AUDIO_QUALITY = stringPreferencesKey("audio_quality")
    private val KEY_DOWNLOAD_QUALITY = stringPreferencesKey("download_quality")

    val themeFlow: Flow<ThemeType> = context.dataStore.data.map { prefs ->
        val rawName = prefs[KEY_THEME] ?: ThemeType.AMOLED_BLACK.name
        // valueOf throws for a name that no constant matches, such as a constant that was later
        // renamed; the catch returns AMOLED_BLACK instead of failing the flow.
        try {
            ThemeType.valueOf(rawName)
        } catch (e: Exception) {
            ThemeType.AMOLED_BLACK
        }
    }

    val languageFlow: Flow<AppLanguage> = context.dataStore.data.map { prefs ->
        val code = prefs[KEY_LANGUAGE] ?: AppLanguage.ENGLISH.code
        // What an unknown code maps to is decided by AppLanguage.fromCode.
        AppLanguage.fromCode(code)
    }

    val audioQualityFlow: Flow<AudioQuality> = context.dataStore.data.map { prefs ->
        val rawName = prefs[KEY_AUDIO_QUALITY] ?: AudioQuality.HIGH_320KBPS.name
        try {
            AudioQuality.valueOf(rawName)
        } catch (e: Exception) {
            AudioQuality.HIGH_320KBPS
        }
    }

    // This uses its own key, so download quality and streaming quality are stored apart even
    // though both default to HIGH_320KBPS.
    val downloadQualityFlow: Flow<AudioQuality> = context.dataStore.data.map { prefs ->
        val rawName = prefs[KEY_DOWNLOAD_QUALITY] ?: AudioQuality.HIGH_320KBPS.name
        try {
            AudioQuality.valueOf(rawName)
        } catch (e: Exception) {
            AudioQuality.HIGH_320KBPS
        }
    }

    // edit suspends until the change is written, after which themeFlow emits the new value.
    suspend fun setTheme(theme: ThemeType) {
        context.dataStore.edit { prefs ->
            prefs[KEY_THEME] = theme.name
        }
    }

    // This writes the code rather than the name, to match what languageFlow parses.
    suspend fun setLanguage(language: AppLanguage) {
        context.dataStore.edit { prefs ->
            prefs[KEY_LANGUAGE] = language.code
        }
    }

    suspend fun setAudioQuality(quality: AudioQuality) {
        context.dataStore.edit { prefs ->
            prefs[KEY_AUDIO_QUALITY] = quality.name
        }
    }

    suspend fun setDownloadQuality(quality: AudioQuality) {
        context.dataStore.edit { prefs ->
            prefs[KEY_DOWNLOAD_QUALITY] = quality.name
        }
    }
}
