package com.example

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.example.data.repository.MusicRepository
import com.example.data.repository.SettingsRepository
import com.example.model.AppLanguage
import com.example.model.AudioEqualizerState
import com.example.model.AudioQuality
import com.example.model.Playlist
import com.example.model.Song
import com.example.model.ThemeType
import com.example.player.PlaybackManager
import com.example.ui.screens.DuplicateFinderScreen
import com.example.ui.screens.EqualizerScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.LegalPagesScreen
import com.example.ui.screens.LibraryScreen
import com.example.ui.screens.LocalSearchScreen
import com.example.ui.screens.MusicInsightsScreen
import com.example.ui.screens.PlaylistDetailScreen
import com.example.ui.screens.SettingsScreen
import kotlinx.coroutines.launch

/**
 * Enum for specific app routes/sub-screens.
 */
enum class ScreenRoute {
    MAIN_TABS,
    EQUALIZER,
    INSIGHTS,
    DUPLICATE_FINDER,
    PLAYLIST_DETAIL,
    SETTINGS,
    LEGAL
}

/**
 * Main holder Composable that renders bottom navigation tabs or sub-screens based on state.
 */
@Composable
fun NovaMusicApp(
    settingsRepository: SettingsRepository
) {
    val context = LocalContext.current
    // remember keeps one repository across recompositions. It is rebuilt only when this composable
    // re-enters the composition.
    val repository = remember { MusicRepository(context) }
    val playbackManager = remember { PlaybackManager.getInstance(context) }
    // Coroutines launched from this scope are cancelled when NovaMusicApp leaves the composition.
    // That includes pending favorite toggles and settings writes.
    val scope = rememberCoroutineScope()
    
    // Collect States
    val allSongs by repository.allSongs.collectAsState(initial = emptyList())
    val favorites by repository.favorites.collectAsState(initial = emptyList())
    val playlists by repository.playlists.collectAsState(initial = emptyList())
    val currentSong by playbackManager.currentSong.collectAsState()
    
    // Until each settings flow emits, screens see these initial values. The first frames may
    // therefore show CYBER, ENGLISH and the default qualities before the stored choices arrive.
    val currentTheme = settingsRepository.themeType.collectAsState(initial = ThemeType.CYBER).value
    val currentLanguage = settingsRepository.appLanguage.collectAsState(initial = AppLanguage.ENGLISH).value
    val audioQuality by settingsRepository.audioQuality.collectAsState(initial = AudioQuality.AMBIENCE)
    val downloadQuality by settingsRepository.downloadQuality.collectAsState(initial = AudioQuality.PERFORMANCE)
    val recentHistory by settingsRepository.recentHistory.collectAsState(initial = emptyList())
    val eqState by settingsRepository.eqState.collectAsState(initial = AudioEqualizerState())
    
    // View State
    var selectedTab by remember { mutableIntStateOf(0) } // 0:Home, 1:Search, 2:Library, 3:Settings
    // When the route is anything but MAIN_TABS, it replaces the tabs entirely. selectedTab is kept
    // meanwhile, so going back shows the same tab.
    var currentRoute by remember { mutableStateOf(ScreenRoute.MAIN_TABS) }
    var actionSong by remember { mutableStateOf<Song?>(null) }
    var showCreatePlaylistDialog by remember { mutableStateOf(false) }
    // Holds the Playlist object as it was when tapped. Later emissions of playlists do not replace
    // it.
    var selectedPlaylistForDetail by remember { mutableStateOf<Playlist?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Created with remember, so its state lasts only as long as this composition and is rebuilt
    // when it is recreated.
    val insightsViewModel = remember { MusicInsightsViewModel() }
    val listeningInsights by insightsViewModel.listeningInsights.collectAsState()
    val duplicateGroups by insightsViewModel.duplicateGroups.collectAsState()

    // Apply EQ band changes when the EQ state changes
    LaunchedEffect(eqState) {
        // Runs on the first composition with the default AudioEqualizerState and again each time
        // the stored state emits. The whole state is re-applied every time: the enabled flag
        // first, then every band, where a band's position in the list is its band index.
        playbackManager.equalizer.enabled = eqState.enabled
        eqState.bands.forEachIndexed { index, gain ->
            playbackManager.equalizer.setBandGain(index, gain)
        }
    }

    // Permission launcher for audio reading
    val audioPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        Manifest.permission.READ_MEDIA_AUDIO
    } else {
        Manifest.permission.READ_EXTERNAL_STORAGE
    }

    // The launcher is registered during composition, so it exists before the first-load effect
    // below can call launch on it.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        scope.launch {
            // showSnackbar suspends until the snackbar is dismissed. The launch keeps it off the
            // callback, and it is cancelled with the composition's scope.
            if (isGranted) {
                // Scan local device audio files
                val imported = repository.scanLocalMusic()
                snackbarHostState.showSnackbar("Library Scan complete. $imported new songs loaded!")
            } else {
                snackbarHostState.showSnackbar("Audio access denied. Cannot scan local tracks.")
            }
        }
    }

    // First load trigger and permission check
    LaunchedEffect(key1 = true) {
        // Runs once each time NovaMusicApp enters the composition. If access is already granted,
        // the scan runs without a snackbar. Otherwise the result arrives in the launcher callback
        // above.
        if (ContextCompat.checkSelfPermission(context, audioPermission) == PackageManager.PERMISSION_GRANTED) {
            repository.scanLocalMusic()
        } else {
            permissionLauncher.launch(audioPermission)
        }
    }

    // Any change to the library or the history cancels a running pass and starts a new one.
    // Insights are updated before duplicates are refreshed. If deleting a duplicate makes allSongs
    // emit again, the duplicate groups are rebuilt here.
    LaunchedEffect(allSongs, recentHistory) {
        insightsViewModel.updateInsights(allSongs, recentHistory)
        insightsViewModel.refreshDuplicates(repository)
    }

    Scaffold(
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        modifier = Modifier.fillMaxSize()
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // Each branch renders one screen, and every back action returns to MAIN_TABS rather
            // than to the previous route.
            when (currentRoute) {
                // An index outside 0..3 matches no branch and renders nothing.
                ScreenRoute.MAIN_TABS -> {
                    // Tabbed MVP screen Layer
                    when (selectedTab) {
                        // Each play tap builds the queue as the tapped song followed by the rest
                        // of the library in order, with that id dropped, and starts at index 0.
                        // For example, library [A, B, C] with B tapped gives queue [B, A, C].
                        0 -> {
                            // Home
                            HomeScreen(
                                allSongs = allSongs,
                                recentHistory = recentHistory,
                                favorites = favorites,
                                currentActiveSong = currentSong,
                                onSongPlayTap = { song ->
                                    playbackManager.setQueueAndPlay(listOf(song) + allSongs.filterNot { it.id == song.id }, 0)
                                },
                                onFavoriteToggle = { song ->
                                    scope.launch { repository.toggleFavorite(song.id) }
                                },
                                onSongLongPress = { song ->
                                    actionSong = song
                                },
                                onEQOpen = { currentRoute = ScreenRoute.EQUALIZER },
                                onInsightsOpen = { currentRoute = ScreenRoute.INSIGHTS },
                                onDuplicateFinderOpen = { currentRoute = ScreenRoute.DUPLICATE_FINDER }
                            )
                        }
                        1 -> {
                            // Search
                            LocalSearchScreen(
                                allSongs = allSongs,
                                currentActiveSong = currentSong,
                                onSongPlayTap = { song ->
                                    playbackManager.setQueueAndPlay(listOf(song) + allSongs.filterNot { it.id == song.id }, 0)
                                },
                                onFavoriteToggle = { song ->
                                    scope.launch { repository.toggleFavorite(song.id) }
                                },
                                onSongLongPress = { song ->
                                    actionSong = song
                                },
                                onScanLocalMusic = {
                                    scope.launch {
                                        repository.scanLocalMusic()
                                    }
                                }
                            )
                        }
                        2 -> {
                            // Library
                            LibraryScreen(
                                allSongs = allSongs,
                                favorites = favorites,
                                playlists = playlists,
                                recentHistory = emptyList(),
                                currentActiveSong = currentSong,
                                onSongPlayTap = { song ->
                                    playbackManager.setQueueAndPlay(listOf(song) + allSongs.filterNot { it.id == song.id }, 0)
                                },
                                onFavoriteToggle = { song ->
                                    scope.launch { repository.toggleFavorite(song.id) }
                                },
                                onSongLongPress = { song ->
                                    actionSong = song
                                },
                                onCreatePlaylistTap = {
                                    showCreatePlaylistDialog = true
                                },
                                onPlaylistSelected = { playlist ->
                                    selectedPlaylistForDetail = playlist
                                    currentRoute = ScreenRoute.PLAYLIST_DETAIL
                                }
                            )
                        }
                        3 -> {
                            // Settings
                            SettingsScreen(
                                currentTheme = currentTheme,
                                currentLanguage = currentLanguage,
                                audioQuality = audioQuality,
                                downloadQuality = downloadQuality,
                                onThemeTypeChange = { theme ->
                                    scope.launch { settingsRepository.setThemeType(theme) }
                                },
                                onAudioQualityChange = { quality ->
                                    scope.launch { settingsRepository.setAudioQuality(quality) }
                                },
                                onDownloadQualityChange = { quality ->
                                    scope.launch { settingsRepository.setDownloadQuality(quality) }
                                },
                                onAppLanguageChange = { lang ->
                                    scope.launch { settingsRepository.setAppLanguage(lang) }
                                },
                                onOpenPrivacy = { currentRoute = ScreenRoute.LEGAL },
                                onOpenTerms = { currentRoute = ScreenRoute.LEGAL }
                            )
                        }
                    }
                }
                // These callbacks write straight to the player's equalizer. The next eqState
                // emission overwrites them through the effect above. A saved preset takes eqState
                // as collected from settings.
                ScreenRoute.EQUALIZER -> {
                    EqualizerScreen(
                        eqState = eqState,
                        onToggleEnabled = { enabled ->
                            playbackManager.equalizer.enabled = enabled
                        },
                        onUpdateBandLevel = { band, level ->
                            playbackManager.equalizer.setBandGain(band, level)
                        },
                        onSelectPreset = { presetName ->
                            playbackManager.equalizer.applyPreset(presetName)
                        },
                        onSaveCustomPreset = { presetName ->
                            scope.launch { repository.saveEqualizerPreset(presetName, eqState) }
                        },
                        onNavigateBack = { currentRoute = ScreenRoute.MAIN_TABS }
                    )
                }
                ScreenRoute.INSIGHTS -> {
                    MusicInsightsScreen(
                        insights = listeningInsights,
                        allSongs = allSongs,
                        onNavigateBack = { currentRoute = ScreenRoute.MAIN_TABS }
                    )
                }
                ScreenRoute.DUPLICATE_FINDER -> {
                    DuplicateFinderScreen(
                        duplicateGroups = duplicateGroups,
                        onRemoveDuplicate = { duplicateSong ->
                            scope.launch {
                                // The snackbar appears only after deleteSong returns. If
                                // deleteSong throws, no snackbar is shown.
                                repository.deleteSong(duplicateSong.id)
                                snackbarHostState.showSnackbar("Duplicate removed from your library!")
                            }
                        },
                        onNavigateBack = { currentRoute = ScreenRoute.MAIN_TABS }
                    )
                }
                // Same callbacks as settings tab 3, so both entry points write the same settings.
                ScreenRoute.SETTINGS -> {
                    SettingsScreen(
                        currentTheme = currentTheme,
                        currentLanguage = currentLanguage,
                        audioQuality = audioQuality,
                        downloadQuality = downloadQuality,
                        onThemeTypeChange = { theme ->
                            scope.launch { settingsRepository.setThemeType(theme) }
                        },
                        onAudioQualityChange = { quality ->
                            scope.launch { settingsRepository.setAudioQuality(quality) }
                        },
                        onDownloadQualityChange = { quality ->
                            scope.launch { settingsRepository.setDownloadQuality(quality) }
                        },
                        onAppLanguageChange = { lang ->
                            scope.launch { settingsRepository.setAppLanguage(lang) }
                        },
                        onOpenPrivacy = { currentRoute = ScreenRoute.LEGAL },
                        onOpenTerms = { currentRoute = ScreenRoute.LEGAL }
                    )
                }
                // Back always goes to MAIN_TABS, even when opened from the SETTINGS route.
                ScreenRoute.LEGAL -> {
                    LegalPagesScreen(
                        onNavigateBack = { currentRoute = ScreenRoute.MAIN_TABS }
                    )
                }
                ScreenRoute.PLAYLIST_DETAIL -> {
                    val activePlaylist = selectedPlaylistForDetail
                    // With no playlist selected, this route renders an empty box.
                    if (activePlaylist != null) {
                        PlaylistDetailScreen(
                            playlist = activePlaylist,
                            allSongs = allSongs,
                            currentActiveSong = currentSong,
                            onSongPlayTap = { song ->
                                playbackManager.setQueueAndPlay(listOf(song) + allSongs.filterNot { it.id == song.id }, 0)
                            },
                            onFavoriteToggle = { song ->
                                scope.launch { repository.toggleFavorite(song.id) }
                            },
                            onSongLongPress = { song ->
                                actionSong = song
                            },
                            onNavigateBack = { currentRoute = ScreenRoute.MAIN_TABS }
                        )
                    }
                }
            }
        }
    }
}
