package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.db.NovaDatabase
import com.example.data.repository.MusicRepository
import com.example.data.repository.SettingsRepository
import com.example.model.AppLanguage
import com.example.model.ThemeType
import com.example.player.PlaybackManager
import com.example.ui.theme.NovaMusicTheme
import com.example.util.AdManager

class MainActivity : ComponentActivity() {

    private lateinit var repository: MusicRepository
    private lateinit var settingsRepository: SettingsRepository
    private lateinit var playbackManager: PlaybackManager
    private lateinit var database: NovaDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Any failure here is only printed, and setContent still runs and reads these fields.
        try {
            AdManager.initialize(applicationContext)
            // The database is opened first because the repository constructor takes it.
            database = NovaDatabase.getDatabase(applicationContext)
            repository = MusicRepository(applicationContext, database)
            settingsRepository = SettingsRepository(applicationContext)
            // The playback manager gets the repository only after that repository exists.
            playbackManager = PlaybackManager(applicationContext).apply {
                setRepository(repository)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        setContent {
            // The first frames use AMOLED_BLACK and English until the stored settings emit.
            val currentTheme by settingsRepository.themeFlow.collectAsStateWithLifecycle(initialValue = ThemeType.AMOLED_BLACK)
            val currentLanguage by settingsRepository.languageFlow.collectAsStateWithLifecycle(initialValue = AppLanguage.ENGLISH)

            // The same theme and language values feed both the theme wrapper and the app.
            NovaMusicTheme(
                themeType = currentTheme,
                language = currentLanguage
            ) {
                NovaMusicApp(
                    repository = repository,
                    settingsRepository = settingsRepository,
                    playbackManager = playbackManager,
                    currentTheme = currentTheme,
                    currentLanguage = currentLanguage
                )
            }
        }
    }
}
