/*
 * Builds the app's database, music and settings repositories and playback manager when the
 * activity is created, then composes the UI with the stored theme and language. The top-level
 * composables and helpers share screen state through Compose state holders that the caller passes
 * in. MainScreenContent picks a screen from the current route and selected tab. BottomBarContent
 * shows the mini player and navigation bar and writes the same route, tab and expanded-player
 * holders, so a change made in one is seen by the other on the next recomposition. Player and menu
 * callbacks call the PlaybackManager directly, write state holders, or launch repository and
 * settings work in a supplied CoroutineScope and return at once, so a tap never waits for storage.
 * Most menu actions also clear the long-pressed song right away, before their launched work
 * finishes.
 */
package com.example

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LibraryMusic
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.db.NovaDatabase
import com.example.data.repository.DuplicateGroup
import com.example.data.repository.ListeningInsights
import com.example.data.repository.LyricsRepository
import com.example.data.repository.MusicRepository
import com.example.data.repository.SettingsRepository
import com.example.model.AppLanguage
import com.example.model.AudioEqualizerState
import com.example.model.AudioQuality
import com.example.model.LyricState
import com.example.model.Playlist
import com.example.model.RepeatMode
import com.example.model.Song
import com.example.model.ThemeType
import com.example.player.PlaybackManager
import com.example.ui.components.MiniPlayerBar
import com.example.ui.i18n.StringResources
import com.example.ui.screens.DuplicateFinderScreen
import com.example.ui.screens.EqualizerScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.LegalPagesScreen
import com.example.ui.screens.LibraryScreen
import com.example.ui.screens.LocalSearchScreen
import com.example.ui.screens.MusicInsightsScreen
import com.example.ui.screens.PlayerScreen
import com.example.ui.screens.PlaylistDetailScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.screens.withFavorites
import com.example.ui.theme.NovaMusicTheme
import com.example.util.AdManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Activity that owns the long-lived objects handed to the composables; they are created once in
 * onCreate and passed down as parameters rather than looked up by the UI.
 */
class MainActivity : ComponentActivity() {

    /**
     * All four fields are lateinit: reading any of them before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var repository: MusicRepository
    private lateinit var settingsRepository: SettingsRepository
    private lateinit var playbackManager: PlaybackManager
    /**
     * Used only to build the music repository below; the composables never receive it.
     */
    private lateinit var database: NovaDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge drawing lets content run under the system bars, which is why the bottom bar
        // column applies navigationBarsPadding.
        enableEdgeToEdge()

        // Any failure here is printed and thrown on, so the app stops with its cause before
        // setContent would read these fields unset.
        try {
            AdManager.initialize(applicationContext)
            // The order is required: the database must exist before MusicRepository takes it, and
            // the repository must exist before it is handed to PlaybackManager.
            database = NovaDatabase.getDatabase(applicationContext)
            repository = MusicRepository(applicationContext, database)
            settingsRepository = SettingsRepository(applicationContext)
            playbackManager = PlaybackManager(applicationContext).apply {
                // this@MainActivity is required here: inside apply, a bare repository would name
                // the PlaybackManager property being set, not the activity field.
                repository = this@MainActivity.repository
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            throw e
        }

        setContent {
            // collectAsStateWithLifecycle stops collecting while the activity is below STARTED;
            // until each flow first emits, AMOLED_BLACK and ENGLISH are used, so the first frame
            // may not match the stored choice.
            val currentTheme by settingsRepository.themeFlow.collectAsStateWithLifecycle(initialValue = ThemeType.AMOLED_BLACK)
            val currentLanguage by settingsRepository.languageFlow.collectAsStateWithLifecycle(initialValue = AppLanguage.ENGLISH)

            // Theme and language go both to the theme wrapper and again to NovaMusicApp as plain
            // values, so a change to either setting reaches every screen below.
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

// Readers and writers of the app's observed state, the snackbar host, the bottom bar
// with the mini player and navigation bar, and the permission result handling.
private fun getCurrentRoute(currentRoute: MutableState<ScreenRoute>): ScreenRoute = currentRoute.value
/**
 * Thin accessors over the shared holders. A getter called inside a composable reads .value there,
 * which subscribes that composition scope to later writes; a setter makes every such reader
 * recompose.
 */
private fun setCurrentRoute(currentRoute: MutableState<ScreenRoute>, route: ScreenRoute) {
    currentRoute.value = route
}
private fun getSelectedTab(selectedTab: MutableIntState): Int = selectedTab.intValue
private fun setSelectedTab(selectedTab: MutableIntState, tab: Int) {
    selectedTab.intValue = tab
}
private fun getShowCreatePlaylistDialog(showCreatePlaylistDialog: MutableState<Boolean>): Boolean =
    showCreatePlaylistDialog.value
private fun setShowCreatePlaylistDialog(showCreatePlaylistDialog: MutableState<Boolean>, show: Boolean) {
    showCreatePlaylistDialog.value = show
}
private fun getIsPlayerExpanded(isPlayerExpanded: MutableState<Boolean>): Boolean = isPlayerExpanded.value
private fun setIsPlayerExpanded(isPlayerExpanded: MutableState<Boolean>, expanded: Boolean) {
    isPlayerExpanded.value = expanded
}
private fun getSelectedPlaylistForDetail(selectedPlaylistForDetail: MutableState<Playlist?>): Playlist? =
    selectedPlaylistForDetail.value
private fun setSelectedPlaylistForDetail(selectedPlaylistForDetail: MutableState<Playlist?>, playlist: Playlist?) {
    selectedPlaylistForDetail.value = playlist
}
private fun getActionSong(actionSong: MutableState<Song?>): Song? = actionSong.value
private fun setActionSong(actionSong: MutableState<Song?>, song: Song?) {
    actionSong.value = song
}

// Data values
private fun getAllSongs(allSongs: State<List<Song>>): List<Song> = allSongs.value
/**
 * These read the collected data state as it stands; nothing here copies, filters or sorts the
 * lists.
 */
private fun getFavorites(favorites: State<List<Song>>): List<Song> = favorites.value
private fun getPlaylists(playlists: State<List<Playlist>>): List<Playlist> = playlists.value
private fun getRecentHistory(recentHistory: State<List<Song>>): List<Song> = recentHistory.value
private fun getListeningInsights(listeningInsights: State<ListeningInsights>): ListeningInsights =
    listeningInsights.value
private fun getDuplicateGroups(duplicateGroups: State<List<DuplicateGroup>>): List<DuplicateGroup> =
    duplicateGroups.value
private fun getAudioQuality(audioQuality: State<AudioQuality>): AudioQuality = audioQuality.value
private fun getDownloadQuality(downloadQuality: State<AudioQuality>): AudioQuality = downloadQuality.value

// Player states
private fun getCurrentSong(currentSong: State<Song?>): Song? = currentSong.value
/**
 * Same pattern for the player: each read during composition ties the caller to the State that the
 * player publishes.
 */
private fun getIsPlaying(isPlaying: State<Boolean>): Boolean = isPlaying.value
private fun getProgressMs(progressMs: State<Long>): Long = progressMs.value
private fun getDurationMs(durationMs: State<Long>): Long = durationMs.value
private fun getIsShuffle(isShuffle: State<Boolean>): Boolean = isShuffle.value
private fun getRepeatMode(repeatMode: State<RepeatMode>): RepeatMode = repeatMode.value
private fun getPlaybackSpeed(playbackSpeed: State<Float>): Float = playbackSpeed.value
private fun getSleepTimerMins(sleepTimerMins: State<Int>): Int = sleepTimerMins.value
private fun getSleepTimerRemainingMs(sleepTimerRemainingMs: State<Long>): Long = sleepTimerRemainingMs.value
private fun getStopAtTrackEnd(stopAtTrackEnd: State<Boolean>): Boolean = stopAtTrackEnd.value
private fun getQueue(queue: State<List<Song>>): List<Song> = queue.value
private fun getEqState(eqState: State<AudioEqualizerState>): AudioEqualizerState = eqState.value
private fun getPlaybackError(playbackError: State<String?>): String? = playbackError.value
private fun getLyricState(lyricState: State<LyricState?>): LyricState? = lyricState.value

// The granted permissions are not inspected; the repository is refreshed either way.
internal fun permissionsResult(
    scope: CoroutineScope,
    repository: MusicRepository,
    permissions: Map<String, Boolean>
) {
    // launch returns at once; the scan runs in the given scope and is cancelled along with it.
    scope.launch {
        repository.scanLocalMusic()
    }
}

/**
 * Renders snackbars requested through the same SnackbarHostState, such as the message shown after
 * a duplicate is removed.
 */
@Composable
fun SnackbarContent(snackbarHostState: SnackbarHostState) {
    SnackbarHost(hostState = snackbarHostState)
}

/**
 * Bottom slot of the scaffold: the mini player row sits on top and the navigation bar below it,
 * stacked in one Column.
 */
@Composable
fun BottomBarContent(
    playbackManager: PlaybackManager,
    scope: CoroutineScope,
    repository: MusicRepository,
    currentSong: State<Song?>,
    isPlaying: State<Boolean>,
    progressMs: State<Long>,
    durationMs: State<Long>,
    isPlayerExpanded: MutableState<Boolean>,
    currentRoute: MutableState<ScreenRoute>,
    selectedTab: MutableIntState,
    currentLanguage: AppLanguage
) {
    // navigationBarsPadding lifts both rows above the system navigation bar, which the
    // edge-to-edge layout would otherwise draw over them.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Compact mini player row
        if (getCurrentSong(currentSong) != null) {
            // remember keyed on playbackManager, or on scope and repository, keeps the same lambda
            // instances across recompositions, so MiniPlayerBar is not handed new callbacks on
            // every progress tick. onExpand has no key, so it keeps the first isPlayerExpanded
            // holder it saw. The !! relies on the null check just above.
            MiniPlayerBar(
                song = getCurrentSong(currentSong)!!,
                isPlaying = getIsPlaying(isPlaying),
                progressMs = getProgressMs(progressMs),
                durationMs = getDurationMs(durationMs),
                onTogglePlayPause = remember(playbackManager) { { togglePlayPauseAction(playbackManager) } },
                onSkipNext = remember(playbackManager) { { skipToNext(playbackManager) } },
                onToggleFavorite = remember(scope, repository) { { song: Song -> scope.launch { toggleFavoriteSong(repository, song) }; Unit } },
                onExpand = remember { { expandPlayer(isPlayerExpanded) } }
            )
        }

        // Navigation Bar
        if (getCurrentRoute(currentRoute) == ScreenRoute.MAIN_TABS) {
            // Shown only on the MAIN_TABS route. Sub-screens such as the equalizer hide it, while
            // the mini player above stays as long as a song is current.
            NavigationBar(
                containerColor = MaterialTheme.colorScheme.surface,
                contentColor = MaterialTheme.colorScheme.onSurface
            ) {
                // The tab holder itself is passed, not its value, so item clicks write it
                // directly.
                NavigationBarContent(
                    selectedTab = selectedTab,
                    currentLanguage = currentLanguage
                )
            }
        }
    }
}

// Mini player "next" action
private fun skipToNext(playbackManager: PlaybackManager) {
    // Calls skipNext on the playback manager, the same call that skipNextAction makes.
    playbackManager.skipNext()
}

// Song picked from the mini player; handled off the UI thread
private fun onSongSelected(scope: CoroutineScope, repository: MusicRepository, song: Song) {
    // recordHistory suspends, so it runs in the launched coroutine and this function returns at
    // once.
    scope.launch {
        repository.recordHistory(song)
    }
}

// Tapping the mini player opens the full player
private fun expandPlayer(isPlayerExpanded: MutableState<Boolean>) {
    // Only sets the flag; collapsePlayerAction and openEqualizer set it back to false.
    isPlayerExpanded.value = true
}

// Bottom navigation bar items; the selected tab shows the filled icon, the others the outlined one
@Composable
private fun RowScope.NavigationBarContent(
    selectedTab: MutableIntState,
    currentLanguage: AppLanguage
) {
    // Each item compares selectedTab with its own index for both the selected flag and the icon
    // choice, and writes that index on click. MainScreenContent reads the same holder, so tapping
    // Library (2) swaps the body to LibraryScreen. The test tags let UI tests find each item.
    NavigationBarItem(
        selected = selectedTab.intValue == 0,
        onClick = { selectedTab.intValue = 0 },
        icon = {
            Icon(
                imageVector = if (selectedTab.intValue == 0) Icons.Filled.Home else Icons.Outlined.Home,
                contentDescription = null
            )
        },
        label = { Text(StringResources.get(StringResources.NAV_HOME, currentLanguage)) },
        modifier = Modifier.testTag("nav_item_home")
    )

    // Index 1 is labelled Explore but renders LocalSearchScreen in MainScreenContent.
    NavigationBarItem(
        selected = selectedTab.intValue == 1,
        onClick = { selectedTab.intValue = 1 },
        icon = {
            Icon(
                imageVector = if (selectedTab.intValue == 1) Icons.Filled.Search else Icons.Outlined.Search,
                contentDescription = null
            )
        },
        label = { Text(StringResources.get(StringResources.NAV_EXPLORE, currentLanguage)) },
        modifier = Modifier.testTag("nav_item_explore")
    )

    NavigationBarItem(
        selected = selectedTab.intValue == 2,
        onClick = { selectedTab.intValue = 2 },
        icon = {
            Icon(
                imageVector = if (selectedTab.intValue == 2) Icons.Filled.LibraryMusic else Icons.Outlined.LibraryMusic,
                contentDescription = null
            )
        },
        label = { Text(StringResources.get(StringResources.NAV_LIBRARY, currentLanguage)) },
        modifier = Modifier.testTag("nav_item_library")
    )

    // Index 3 is the last item; MainScreenContent has branches for exactly 0 to 3, so these four
    // items cover every value the bar can write.
    NavigationBarItem(
        selected = selectedTab.intValue == 3,
        onClick = { selectedTab.intValue = 3 },
        icon = {
            Icon(
                imageVector = if (selectedTab.intValue == 3) Icons.Filled.Settings else Icons.Outlined.Settings,
                contentDescription = null
            )
        },
        label = { Text(StringResources.get(StringResources.NAV_SETTINGS, currentLanguage)) },
        modifier = Modifier.testTag("nav_item_settings")
    )
}

/**
 * Main holder Composable that renders bottom navigation tabs or sub-screens based on state.
 */
@Composable
fun MainScreenContent(
    playbackManager: PlaybackManager,
    allSongs: List<Song>,
    scope: CoroutineScope,
    repository: MusicRepository,
    currentTheme: ThemeType,
    currentLanguage: AppLanguage,
    settingsRepository: SettingsRepository,
    eqState: State<AudioEqualizerState>,
    currentRouteState: MutableState<ScreenRoute>,
    selectedTabState: MutableIntState,
    recentHistory: List<Song>,
    favorites: List<Song>,
    currentSong: Song?,
    actionSongState: MutableState<Song?>,
    playlists: List<Playlist>,
    showCreatePlaylistDialogState: MutableState<Boolean>,
    selectedPlaylistForDetailState: MutableState<Playlist?>,
    audioQuality: AudioQuality,
    downloadQuality: AudioQuality,
    listeningInsights: ListeningInsights,
    duplicateGroups: List<DuplicateGroup>,
    snackbarHostState: SnackbarHostState,
    paddingValues: PaddingValues
) {
    // Screen state lives in the root; these delegates read and write it there.
    var selectedTab by selectedTabState // 0:Home, 1:Search, 2:Library, 3:Settings
    // Assigning currentRoute in any callback below is also seen by BottomBarContent, since both
    // take the same holder; that is how opening a sub-screen hides the navigation bar.
    var currentRoute by currentRouteState
    var actionSong by actionSongState
    var showCreatePlaylistDialog by showCreatePlaylistDialogState
    var selectedPlaylistForDetail by selectedPlaylistForDetailState
    // paddingValues from the Scaffold keep the screen content clear of the scaffold's bars.
    Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        // The route decides first; selectedTab matters only on MAIN_TABS, so a sub-screen leaves
        // the tab unchanged and going back returns to the tab it was opened from.
        when (currentRoute) {
            ScreenRoute.MAIN_TABS -> {
                // A tab value outside 0 to 3 would match no branch and leave the box empty.
                when (selectedTab) {
                    // Every play tap builds the queue as the tapped song followed by all other
                    // songs in library order. With allSongs ids [3, 7, 9], tapping 7 plays 7 with
                    // queue [7, 3, 9]; filterNot on id keeps the tapped song from appearing twice.
                    // Search, Library and playlist detail build their queues the same way.
                    0 -> {
                        // Home
                        HomeScreen(
                            allSongs = allSongs,
                            recentHistory = recentHistory,
                            favorites = favorites,
                            currentActiveSong = currentSong,
                            onSongPlayTap = { song ->
                                playbackManager.playSong(song, listOf(song) + allSongs.filterNot { it.id == song.id })
                            },
                            onFavoriteToggle = { song ->
                                scope.launch { repository.toggleFavorite(song) }
                            },
                            onSongLongPress = { song ->
                                actionSong = song
                            },
                            onEQOpen = { currentRoute = ScreenRoute.EQUALIZER },
                            onInsightsOpen = { currentRoute = ScreenRoute.INSIGHTS },
                            onDuplicateFinderOpen = { currentRoute = ScreenRoute.DUPLICATE_FINDER }
                        )
                    }
                    // Search is given allSongs passed through withFavorites, while its play tap
                    // still builds the queue from the plain allSongs list.
                    1 -> {
                        // Search
                        LocalSearchScreen(
                            allSongs = allSongs.withFavorites(favorites),
                            currentActiveSong = currentSong,
                            onSongPlayTap = { song ->
                                playbackManager.playSong(song, listOf(song) + allSongs.filterNot { it.id == song.id })
                            },
                            onFavoriteToggle = { song ->
                                scope.launch { repository.toggleFavorite(song) }
                            },
                            onSongLongPress = { song ->
                                actionSong = song
                            },
                            onScanLocalMusic = {
                                scope.launch {
                                    // The scan runs in scope; this screen sees new songs only once
                                    // the caller passes a new allSongs list.
                                    repository.scanLocalMusic()
                                }
                            }
                        )
                    }
                    // onPlaylistSelected writes both the playlist and the route in one click, so
                    // both land before the next recomposition and PLAYLIST_DETAIL finds the
                    // playlist already set.
                    2 -> {
                        // Library
                        LibraryScreen(
                            allSongs = allSongs,
                            favorites = favorites,
                            playlists = playlists,
                            recentHistory = emptyList(),
                            currentActiveSong = currentSong,
                            onSongPlayTap = { song ->
                                playbackManager.playSong(song, listOf(song) + allSongs.filterNot { it.id == song.id })
                            },
                            onFavoriteToggle = { song ->
                                scope.launch { repository.toggleFavorite(song) }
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
                    // Each change is written in a launched coroutine. The new theme, language and
                    // qualities come back only as this function's parameters; onCreate collects
                    // theme and language from settingsRepository. Privacy and terms both open the
                    // single LEGAL route.
                    3 -> {
                        // Settings
                        SettingsScreen(
                            currentTheme = currentTheme,
                            currentLanguage = currentLanguage,
                            audioQuality = audioQuality,
                            downloadQuality = downloadQuality,
                            onThemeTypeChange = { theme ->
                                scope.launch { setTheme(settingsRepository, theme) }
                            },
                            onAudioQualityChange = { quality ->
                                scope.launch { settingsRepository.setAudioQuality(quality) }
                            },
                            onDownloadQualityChange = { quality ->
                                scope.launch { settingsRepository.setDownloadQuality(quality) }
                            },
                            onAppLanguageChange = { lang ->
                                scope.launch { setLanguage(settingsRepository, lang) }
                            },
                            onOpenPrivacy = { currentRoute = ScreenRoute.LEGAL },
                            onOpenTerms = { currentRoute = ScreenRoute.LEGAL }
                        )
                    }
                }
            }
            // These callbacks change the player's equalizer state. A saved preset takes eqState
            // as the player publishes it.
            ScreenRoute.EQUALIZER -> {
                // eqState.value is read here, so this branch recomposes whenever the player
                // publishes a new equalizer state. The enable toggle uses updateEqState with copy,
                // so only the enabled field changes; band and preset changes go straight to the
                // player.
                EqualizerScreen(
                    eqState = eqState.value,
                    onToggleEnabled = { enabled ->
                        playbackManager.updateEqState { it.copy(enabled = enabled) }
                    },
                    onUpdateBandLevel = { band, level ->
                        playbackManager.setEqualizerBand(band, level)
                    },
                    onSelectPreset = { presetName ->
                        playbackManager.applyPreset(presetName)
                    },
                    onSaveCustomPreset = { presetName ->
                        scope.launch { saveCustomEqPreset(repository, presetName, eqState) }
                    },
                    onNavigateBack = { currentRoute = ScreenRoute.MAIN_TABS }
                )
            }
            // Read-only screen; back returns to MAIN_TABS and leaves selectedTab untouched.
            ScreenRoute.INSIGHTS -> {
                MusicInsightsScreen(
                    insights = listeningInsights,
                    allSongs = allSongs,
                    onNavigateBack = { currentRoute = ScreenRoute.MAIN_TABS }
                )
            }
            // The delete finishes before the snackbar is requested; if it throws, the coroutine
            // ends and no message is shown. showSnackbar suspends until the message is dismissed
            // or times out, which holds this coroutine but not the UI.
            ScreenRoute.DUPLICATE_FINDER -> {
                DuplicateFinderScreen(
                    duplicateGroups = duplicateGroups,
                    onRemoveDuplicate = { duplicateSong ->
                        scope.launch {
                            repository.deleteSong(duplicateSong)
                            snackbarHostState.showSnackbar("Duplicate removed from your library!")
                        }
                    },
                    onNavigateBack = { currentRoute = ScreenRoute.MAIN_TABS }
                )
            }
            // Same SettingsScreen and callbacks as tab 3, reached as a route instead; the
            // navigation bar is hidden here because the route is not MAIN_TABS.
            ScreenRoute.SETTINGS -> {
                SettingsScreen(
                    currentTheme = currentTheme,
                    currentLanguage = currentLanguage,
                    audioQuality = audioQuality,
                    downloadQuality = downloadQuality,
                    onThemeTypeChange = { theme ->
                        scope.launch { setTheme(settingsRepository, theme) }
                    },
                    onAudioQualityChange = { quality ->
                        scope.launch { settingsRepository.setAudioQuality(quality) }
                    },
                    onDownloadQualityChange = { quality ->
                        scope.launch { settingsRepository.setDownloadQuality(quality) }
                    },
                    onAppLanguageChange = { lang ->
                        scope.launch { setLanguage(settingsRepository, lang) }
                    },
                    onOpenPrivacy = { currentRoute = ScreenRoute.LEGAL },
                    onOpenTerms = { currentRoute = ScreenRoute.LEGAL }
                )
            }
            // Back always goes to MAIN_TABS, even when LEGAL was opened from the SETTINGS route.
            ScreenRoute.LEGAL -> {
                LegalPagesScreen(
                    onNavigateBack = { currentRoute = ScreenRoute.MAIN_TABS }
                )
            }
            ScreenRoute.PLAYLIST_DETAIL -> {
                // Copied to a local so the smart cast to non-null holds; a delegated property
                // cannot be smart cast.
                val activePlaylist = selectedPlaylistForDetail
                // With no playlist selected, this route shows only the empty box.
                if (activePlaylist != null) {
                    // remember keyed on the playlist id builds the song flow once per playlist
                    // rather than on every recomposition; until that flow emits, the detail screen
                    // gets an empty list.
                    PlaylistDetailScreen(
                        playlist = activePlaylist,
                        allSongs = allSongs.withFavorites(favorites),
                        playlistSongs = remember(activePlaylist.id) { repository.getSongsForPlaylist(activePlaylist.id) }
                            .collectAsStateWithLifecycle(initialValue = emptyList()).value,
                        currentActiveSong = currentSong,
                        onSongPlayTap = { song ->
                            playbackManager.playSong(song, listOf(song) + allSongs.filterNot { it.id == song.id })
                        },
                        onFavoriteToggle = { song ->
                            scope.launch { repository.toggleFavorite(song) }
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

// The player's animated content, which wires playback, queue, sleep-timer and lyrics
// state and actions into the player screen. Shows nothing while no song is current.
@Composable
fun AnimatedVisibilityScope.PlayerAnimatedContent(
    playbackManager: PlaybackManager, scope: CoroutineScope, repository: MusicRepository,
    currentSongDelegate: State<Song?>, context: Context, lyricsRepository: LyricsRepository,
    isPlayingDelegate: State<Boolean>, progressMsDelegate: State<Long>, durationMsDelegate: State<Long>,
    isShuffleDelegate: State<Boolean>, repeatModeDelegate: State<RepeatMode>, playbackSpeedDelegate: State<Float>,
    sleepTimerMinsDelegate: State<Int>, sleepTimerRemainingMsDelegate: State<Long>, stopAtTrackEndDelegate: State<Boolean>,
    queueDelegate: State<List<Song>>, lyricStateDelegate: State<LyricState>, isPlayerExpandedDelegate: MutableState<Boolean>, currentRouteDelegate: MutableState<ScreenRoute>
) {
    // Reading through the delegate subscribes this scope, so a song change rebuilds PlayerScreen;
    // while the song is null, nothing is emitted.
    val currentSong by currentSongDelegate
    // Several callbacks receive the State holders rather than their values, so share and lyrics
    // lookups use the song that is current at tap time, not the one from composition.
    currentSong?.let { song ->
        PlayerScreen(
            song = song,
            isPlaying = isPlayingDelegate.value,
            progressMs = progressMsDelegate.value,
            durationMs = durationMsDelegate.value,
            isShuffle = isShuffleDelegate.value,
            repeatMode = repeatModeDelegate.value,
        playbackSpeed = playbackSpeedDelegate.value,
        sleepTimerMins = sleepTimerMinsDelegate.value,
        sleepTimerRemainingMs = sleepTimerRemainingMsDelegate.value,
        stopAtTrackEnd = stopAtTrackEndDelegate.value,
        queue = queueDelegate.value,
        lyricState = lyricStateDelegate.value,
        onTogglePlayPause = { togglePlayPauseAction(playbackManager) },
        onSkipNext = { skipNextAction(playbackManager) },
        onSkipPrevious = { skipPreviousAction(playbackManager) },
        onSeekTo = { pos -> seekToAction(playbackManager, pos) },
        onToggleShuffle = { toggleShuffleAction(playbackManager) },
        onCycleRepeatMode = { cycleRepeatModeAction(playbackManager) },
            onSetPlaybackSpeed = { s -> setPlaybackSpeedAction(playbackManager, s) },
            onSetSleepTimerMins = { m -> setSleepTimerMinsAction(playbackManager, m) },
            onSetSleepTimer = { m, t -> setSleepTimerAction(playbackManager, m, t) },
            onCancelSleepTimer = { cancelSleepTimerAction(playbackManager) },
            onToggleFavorite = { selectedSong: Song -> toggleFavoriteAction(scope, repository, selectedSong) },
            onCollapsePlayer = { collapsePlayerAction(isPlayerExpandedDelegate) },
            onShare = { shareCurrentSong(context, currentSongDelegate) },
            onPlaySong = { playQueueSong(playbackManager, it) },
            onRemoveFromQueue = { idx -> removeQueueItem(playbackManager, idx) },
            onClearQueue = { clearPlaybackQueue(playbackManager) },
            onOpenEqualizer = { openEqualizer(currentRouteDelegate, isPlayerExpandedDelegate) },
            onLoadLyrics = { fetchLyricsForCurrentSong(currentSongDelegate, scope, lyricsRepository) },
            onFetchLyrics = { title, artist -> fetchLyricsByTitleAndArtist(scope, lyricsRepository, currentSongDelegate, title, artist) }
        )
    }
}

/**
 * Each of these wrappers forwards one command to the PlaybackManager without any extra logic.
 */
fun togglePlayPauseAction(playbackManager: PlaybackManager) {
    playbackManager.togglePlayPause()
}

fun skipNextAction(playbackManager: PlaybackManager) {
    playbackManager.skipNext()
}

fun skipPreviousAction(playbackManager: PlaybackManager) {
    playbackManager.skipPrevious()
}

fun seekToAction(playbackManager: PlaybackManager, pos: Long) {
    playbackManager.seekTo(pos)
}

fun toggleShuffleAction(playbackManager: PlaybackManager) {
    playbackManager.toggleShuffle()
}

fun cycleRepeatModeAction(playbackManager: PlaybackManager) {
    playbackManager.cycleRepeatMode()
}

fun setPlaybackSpeedAction(playbackManager: PlaybackManager, speed: Float) {
    playbackManager.setPlaybackSpeed(speed)
}

/**
 * Two setSleepTimer forms are used: this one passes only minutes, while setSleepTimerAction also
 * passes the stopTrack flag from the screen.
 */
fun setSleepTimerMinsAction(playbackManager: PlaybackManager, mins: Int) {
    playbackManager.setSleepTimer(mins)
}

fun setSleepTimerAction(playbackManager: PlaybackManager, mins: Int, stopTrack: Boolean) {
    playbackManager.setSleepTimer(mins, stopTrack)
}

fun cancelSleepTimerAction(playbackManager: PlaybackManager) {
    playbackManager.cancelSleepTimer()
}

fun toggleFavoriteAction(scope: CoroutineScope, repository: MusicRepository, song: Song) {
    // The toggle runs in the caller's scope and this returns before it finishes, so the tap handler
    // never blocks composition; cancelling that scope also cancels an unfinished toggle.
    scope.launch {
        toggleFavoriteFromPlayer(repository, song)
    }
}

/**
 * Counterpart of expandPlayer; only the flag changes.
 */
fun collapsePlayerAction(isPlayerExpanded: MutableState<Boolean>) {
    isPlayerExpanded.value = false
}

// Callbacks that the main app screen wires up: sharing, queue edits, lyrics lookup,
// playlist actions and dialogs.

internal fun shareCurrentSong(context: Context, currentSong: State<Song?>) {
    // Builds a plain-text ACTION_SEND intent from the song that is current at tap time and wraps
    // it in a chooser. No FLAG_ACTIVITY_NEW_TASK is set, so context must be an Activity context
    // for startActivity to succeed.
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, "Listening to '${currentSong.value?.title}' by ${currentSong.value?.artist} on Nova Music!")
        type = "text/plain"
    }
    context.startActivity(Intent.createChooser(sendIntent, "Share Track"))
}

/**
 * Calls the single-argument playSong, so no queue list is built here, unlike the play taps on the
 * tabs.
 */
internal fun playQueueSong(playbackManager: PlaybackManager, song: Song) {
    playbackManager.playSong(song)
}

/**
 * The index is passed through unchanged from the player screen's callback.
 */
internal fun removeQueueItem(playbackManager: PlaybackManager, index: Int) {
    playbackManager.removeFromQueue(index)
}

internal fun clearPlaybackQueue(playbackManager: PlaybackManager) {
    playbackManager.clearQueue()
}

/**
 * Both writes happen in one event, so the next frame shows the equalizer route with the full
 * player already collapsed.
 */
internal fun openEqualizer(currentRoute: MutableState<ScreenRoute>, isPlayerExpanded: MutableState<Boolean>) {
    currentRoute.value = ScreenRoute.EQUALIZER
    isPlayerExpanded.value = false
}

internal fun fetchLyricsForCurrentSong(
    currentSong: State<Song?>,
    coroutineScope: CoroutineScope,
    lyricsRepository: LyricsRepository
) {
    // The song is captured at tap time. With no current song nothing is launched, and a track
    // change during the fetch does not change which song is looked up.
    currentSong.value?.let { song ->
        coroutineScope.launch {
            fetchLyrics(lyricsRepository, song)
        }
    }
}

/**
 * currentSong is handed on as State, so the search reads the song that is current when it runs,
 * not when it was tapped.
 */
internal fun fetchLyricsByTitleAndArtist(
    coroutineScope: CoroutineScope,
    lyricsRepository: LyricsRepository,
    currentSong: State<Song?>,
    title: String,
    artist: String
) {
    coroutineScope.launch {
        // The search uses the playing song's duration to pick the closest match.
        searchCustomLyrics(lyricsRepository, title, artist, currentSong)
    }
}

/**
 * Setting null clears the long-pressed song that onSongLongPress sets in MainScreenContent.
 */
internal fun clearActionSong(actionSong: MutableState<Song?>) {
    actionSong.value = null
}

/**
 * Unlike the other menu actions here, this one leaves actionSong set.
 */
internal fun toggleFavoriteFromMenu(coroutineScope: CoroutineScope, repository: MusicRepository, song: Song) {
    coroutineScope.launch {
        toggleFavoriteSongFromMenu(repository, song)
    }
}

/**
 * playNext is a plain call, so it returns before actionSong is cleared; addSongToQueueFromMenu
 * follows the same order.
 */
internal fun playSongNextFromMenu(playbackManager: PlaybackManager, song: Song, actionSong: MutableState<Song?>) {
    playbackManager.playNext(song)
    actionSong.value = null
}

internal fun addSongToQueueFromMenu(playbackManager: PlaybackManager, song: Song, actionSong: MutableState<Song?>) {
    playbackManager.addToQueue(song)
    actionSong.value = null
}

/**
 * actionSong is cleared straight away, before the launched add finishes. The coroutine holds its
 * own song and playlist references, so clearing the holder does not affect it.
 */
internal fun addSongToPlaylistFromMenu(
    coroutineScope: CoroutineScope,
    repository: MusicRepository,
    song: Song,
    actionSong: MutableState<Song?>,
    playlist: Playlist
) {
    coroutineScope.launch {
        addSongToPlaylist(repository, playlist, song)
    }
    actionSong.value = null
}

/**
 * Shares the given menu song rather than the current one; the same intent shape and
 * Activity-context rule as shareCurrentSong apply.
 */
internal fun shareSongFromMenu(context: Context, song: Song, actionSong: MutableState<Song?>) {
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, "Listening to '${song.title}' by ${song.artist} on Nova Music!")
        type = "text/plain"
    }
    context.startActivity(Intent.createChooser(sendIntent, "Share Track"))
    actionSong.value = null
}

/**
 * Clears the menu song and switches to tab 1, which MainScreenContent renders as the search
 * screen.
 */
internal fun openExploreFromMenu(actionSong: MutableState<Song?>, selectedTab: MutableIntState, route: String) {
    actionSong.value = null
    selectedTab.intValue = 1
}

/**
 * The deletion and its snackbar run in the launched coroutine, with the snackbar host passed
 * along; the menu state clears at once.
 */
internal fun deleteSongFromMenu(
    coroutineScope: CoroutineScope,
    repository: MusicRepository,
    snackbarHostState: SnackbarHostState,
    actionSong: MutableState<Song?>,
    song: Song
) {
    coroutineScope.launch {
        deleteSong(repository, song, snackbarHostState)
    }
    actionSong.value = null
}

/**
 * Same shape as the delete action: the tag update and its snackbar run later, while actionSong is
 * cleared immediately.
 */
internal fun updateSongFromMenu(
    coroutineScope: CoroutineScope,
    repository: MusicRepository,
    snackbarHostState: SnackbarHostState,
    actionSong: MutableState<Song?>,
    updatedSong: Song
) {
    coroutineScope.launch {
        updateSongTags(repository, updatedSong, snackbarHostState)
    }
    actionSong.value = null
}

/**
 * Only closes the dialog; nothing is written to the repository.
 */
internal fun dismissCreatePlaylistDialog(showCreatePlaylistDialog: MutableState<Boolean>) {
    showCreatePlaylistDialog.value = false
}

/**
 * createPlaylist must return the new id before the song can be added, which is why both calls run
 * in one coroutine in that order. With song null, only the empty playlist is made. The dialog flag
 * clears immediately, before the playlist exists.
 */
internal fun createPlaylistFromDialog(
    coroutineScope: CoroutineScope,
    repository: MusicRepository,
    showCreatePlaylistDialog: MutableState<Boolean>,
    name: String,
    desc: String,
    song: Song? = null
) {
    coroutineScope.launch {
        val newId = repository.createPlaylist(name, desc)
        if (song != null) {
            repository.addSongToPlaylist(newId, song)
        }
    }
    showCreatePlaylistDialog.value = false
}
