/*
 * Builds the app's root screen and wires the repositories and the playback manager into it. Data
 * and playback flows are collected here as Compose state, while navigation, the open sheet and
 * dialogs, and the expanded player are kept in remembered MutableState holders that are handed
 * down so child composables can change them. On first composition, permissions are requested and a
 * local music scan starts; later effects fetch lyrics on each song change and show playback errors
 * in a snackbar. The screen stacks a Scaffold with a bottom bar, an animated full-screen player,
 * the song options sheet and the create-playlist dialog.
 */
package com.example

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.repository.ListeningInsights
import com.example.data.repository.LyricsRepository
import com.example.data.repository.MusicRepository
import com.example.data.repository.SettingsRepository
import com.example.model.AppLanguage
import com.example.model.AudioQuality
import com.example.model.Playlist
import com.example.model.Song
import com.example.model.ThemeType
import com.example.player.PlaybackManager
import com.example.ui.components.CreatePlaylistDialog
import com.example.ui.components.SongOptionBottomSheet
import kotlinx.coroutines.launch

// Root composable: holds the app state, collects the data and playback flows,
// runs the startup side effects and lays out the main scaffold.
@Composable
fun NovaMusicApp(
    repository: MusicRepository,
    settingsRepository: SettingsRepository,
    playbackManager: PlaybackManager,
    currentTheme: ThemeType,
    currentLanguage: AppLanguage
) {
    // Used for the share action in the options sheet and handed to the full-screen player.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    
    // The MutableState object itself is passed down rather than its value, so the bottom bar, main
    // content and player can all change the route and every reader recomposes.
    val currentRoute = remember { mutableStateOf(ScreenRoute.MAIN_TABS) }
    // Tab index starts at 0; the options sheet's navigate action writes it through
    // openExploreFromMenu.
    val selectedTab = remember { mutableIntStateOf(0) }
    // Besides showing the dialog, this flag hides the options sheet while it is true.
    val showCreatePlaylistDialog = remember { mutableStateOf(false) }
    // Has no effect on its own: the full-screen player shows only while this is true and a song is
    // loaded.
    val isPlayerExpanded = remember { mutableStateOf(false) }
    val selectedPlaylistForDetail = remember { mutableStateOf<Playlist?>(null) }
    // A non-null song opens the options sheet, and the create-playlist dialog reads it on confirm.
    val actionSong = remember { mutableStateOf<Song?>(null) }

    // Observe db flows
    val allSongs by repository.allSongs.collectAsStateWithLifecycle(initialValue = emptyList())
    // Besides its own list, this value is the key that rebuilds playingSong's favorite lookup.
    val favorites by repository.favoriteSongs.collectAsStateWithLifecycle(initialValue = emptyList())
    val playlists by repository.allPlaylists.collectAsStateWithLifecycle(initialValue = emptyList())
    val recentHistory by repository.recentHistory.collectAsStateWithLifecycle(initialValue = emptyList())
    val listeningInsights by repository.listeningInsights.collectAsStateWithLifecycle(initialValue = ListeningInsights())
    val duplicateGroups by repository.duplicateGroups.collectAsStateWithLifecycle(initialValue = emptyList())
    // Both qualities read as HIGH_320KBPS until the settings flow emits its first value.
    val audioQuality by settingsRepository.audioQualityFlow.collectAsStateWithLifecycle(initialValue = AudioQuality.HIGH_320KBPS)
    val downloadQuality by settingsRepository.downloadQualityFlow.collectAsStateWithLifecycle(initialValue = AudioQuality.HIGH_320KBPS)

    // Observe playback state
    val currentSong = playbackManager.currentSong.collectAsStateWithLifecycle()
    // Playback values are kept as State objects, not delegated values, so children get the State
    // and read value themselves.
    val isPlaying = playbackManager.isPlaying.collectAsStateWithLifecycle()
    val progressMs = playbackManager.currentPosition.collectAsStateWithLifecycle()
    val durationMs = playbackManager.duration.collectAsStateWithLifecycle()
    val isShuffle = playbackManager.isShuffle.collectAsStateWithLifecycle()
    val repeatMode = playbackManager.repeatMode.collectAsStateWithLifecycle()
    val playbackSpeed = playbackManager.playbackSpeed.collectAsStateWithLifecycle()
    val sleepTimerMins = playbackManager.sleepTimerMinutes.collectAsStateWithLifecycle()
    val sleepTimerRemainingMs = playbackManager.sleepTimerRemainingMs.collectAsStateWithLifecycle()
    val stopAtTrackEnd = playbackManager.stopAtTrackEnd.collectAsStateWithLifecycle()
    val queue = playbackManager.queue.collectAsStateWithLifecycle()
    val eqState = playbackManager.eqState.collectAsStateWithLifecycle()
    // Delegated because its value is the key of the snackbar effect below.
    val playbackError by playbackManager.errorMessage.collectAsStateWithLifecycle()
    // The players show the current song with its heart taken from the favorites table.
    val playingSong = remember(favorites) {
        // remember(favorites) builds a new derivedStateOf whenever the favorites list changes, and
        // the derived value updates when the current song changes. Example: if song 7 is playing
        // and favorites holds id 7, the copy has isFavorite = true; with no current song the
        // result is null.
        derivedStateOf { currentSong.value?.let { song -> song.copy(isFavorite = favorites.any { it.id == song.id }) } }
    }

    // Lyrics Repository Integration
    val lyricsRepository = remember { LyricsRepository.fromSettings() }
    // The repository comes from a remember block with no key, so it is created once and its lyric
    // state survives recompositions.
    val lyricState = lyricsRepository.lyricState.collectAsStateWithLifecycle()

    // Trigger lyrics lookup when the current song changes
    LaunchedEffect(currentSong.value?.id) {
        // Keyed on the id, so a fresh copy of the same song does not fetch again; when playback
        // clears to null nothing is fetched and the last lyric state stays.
        currentSong.value?.let {
            lyricsRepository.fetchLyricsForSong(it)
        }
    }

    // Permissions to request at startup, depending on the API level
    val permissionsToRequest = remember {
        // Built once per composition, since the remember has no key.
        val perms = mutableListOf<String>()
        // API 33 and up uses READ_MEDIA_AUDIO plus POST_NOTIFICATIONS; older versions ask for
        // READ_EXTERNAL_STORAGE only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms.add(Manifest.permission.READ_MEDIA_AUDIO)
            perms.add(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            perms.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        perms.toTypedArray()
    }

    // The result is a map from each permission to whether it was granted, and permissionsResult
    // acts on it with the composable's scope.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { perms ->
        permissionsResult(scope, repository, perms)
    }

    // The Unit key makes this run once when the composable enters composition, not on later
    // recompositions.
    LaunchedEffect(Unit) {
        // Request runtime permissions
        launcher.launch(permissionsToRequest)

        // The scan starts right after the request is launched and does not wait for the user's
        // answer; it runs in the remembered scope, not the effect's.
        scope.launch {
            scanLocalMusicOnLaunch(repository)
        }
    }

    // Show playback errors in a snackbar, then clear them
    LaunchedEffect(playbackError) {
        // showSnackbar suspends until the snackbar is gone, and clearError then resets the error,
        // which restarts this effect with null so nothing shows. If a new error arrives first, the
        // running effect is cancelled and the new message shows instead.
        playbackError?.let { errorMsg ->
            snackbarHostState.showSnackbar(errorMsg)
            playbackManager.clearError()
        }
    }

    // The test tag names the root box for UI tests.
    Box(modifier = Modifier.fillMaxSize().testTag("nova_music_root"), contentAlignment = Alignment.TopStart) {
        // The bottom bar gets playingSong, so its mini player shows the favorite flag taken from
        // the favorites table; innerPadding keeps the main content clear of the bar.
        Scaffold(
            bottomBar = {
                BottomBarContent(
                    playbackManager = playbackManager,
                    scope = scope,
                    repository = repository,
                    currentSong = playingSong,
                    isPlaying = isPlaying,
                    progressMs = progressMs,
                    durationMs = durationMs,
                    isPlayerExpanded = isPlayerExpanded,
                    currentRoute = currentRoute,
                    selectedTab = selectedTab,
                    currentLanguage = currentLanguage
                )
            },
            snackbarHost = {
                SnackbarHost(snackbarHostState)
            },
            content = { innerPadding ->
                MainScreenContent(
                    playbackManager = playbackManager,
                    allSongs = allSongs,
                    scope = scope,
                    repository = repository,
                    currentTheme = currentTheme,
                    currentLanguage = currentLanguage,
                    settingsRepository = settingsRepository,
                    eqState = eqState,
                    currentRouteState = currentRoute,
                    selectedTabState = selectedTab,
                    recentHistory = recentHistory,
                    favorites = favorites,
                    currentSong = currentSong.value,
                    actionSongState = actionSong,
                    playlists = playlists,
                    showCreatePlaylistDialogState = showCreatePlaylistDialog,
                    selectedPlaylistForDetailState = selectedPlaylistForDetail,
                    audioQuality = audioQuality,
                    downloadQuality = downloadQuality,
                    listeningInsights = listeningInsights,
                    duplicateGroups = duplicateGroups,
                    snackbarHostState = snackbarHostState,
                    paddingValues = innerPadding
                )
            }
        )

        // Expanded full-screen player
        val enterTransition: EnterTransition = slideInVertically(animationSpec = spring(dampingRatio = Spring.DampingRatioLowBouncy, stiffness = Spring.StiffnessLow)) { fullHeight -> fullHeight } + fadeIn(animationSpec = spring(stiffness = Spring.StiffnessLow))
        // Both slide by the full height, so the player enters from below and leaves downward.
        // Entry uses a low, slightly bouncy spring; exit uses the stiffer medium-low spring, so it
        // leaves faster than it arrives.
        val exitTransition: ExitTransition = slideOutVertically(animationSpec = spring(stiffness = Spring.StiffnessMediumLow)) { fullHeight -> fullHeight } + fadeOut(animationSpec = spring(stiffness = Spring.StiffnessMediumLow))

        // If the song becomes null while expanded, the player animates out but isPlayerExpanded
        // stays true, so it shows again once a song is loaded.
        AnimatedVisibility(
            visible = isPlayerExpanded.value && currentSong.value != null,
            enter = enterTransition,
            exit = exitTransition
        ) {
            // The player gets playingSong rather than the raw current song, so its heart matches
            // the favorites table.
            PlayerAnimatedContent(
                playbackManager = playbackManager,
                scope = scope,
                repository = repository,
                currentSongDelegate = playingSong,
                context = context,
                lyricsRepository = lyricsRepository,
                isPlayingDelegate = isPlaying,
                progressMsDelegate = progressMs,
                durationMsDelegate = durationMs,
                isShuffleDelegate = isShuffle,
                repeatModeDelegate = repeatMode,
                playbackSpeedDelegate = playbackSpeed,
                sleepTimerMinsDelegate = sleepTimerMins,
                sleepTimerRemainingMsDelegate = sleepTimerRemainingMs,
                stopAtTrackEndDelegate = stopAtTrackEnd,
                queueDelegate = queue,
                lyricStateDelegate = lyricState,
                isPlayerExpandedDelegate = isPlayerExpanded,
                currentRouteDelegate = currentRoute
            )
        }

        // MULTI-ACTION SONG OPTION DRAWER MENU
        // The sheet hides while the create dialog is open but keeps actionSong set, so the dialog
        // can add this song to the new playlist.
        actionSong.value?.takeIf { !showCreatePlaylistDialog.value }?.let { song ->
            SongOptionBottomSheet(
                song = song,
                playlists = playlists,
                onDismiss = { clearActionSong(actionSong) },
                onToggleFavorite = {
                    toggleFavoriteFromMenu(scope, repository, song)
                    clearActionSong(actionSong)
                },
                onPlayNext = { playSongNextFromMenu(playbackManager, song, actionSong) },
                onAddToQueue = { addSongToQueueFromMenu(playbackManager, song, actionSong) },
                onAddToPlaylist = { pl -> addSongToPlaylistFromMenu(scope, repository, song, actionSong, pl) },
                onShare = { shareSongFromMenu(context, song, actionSong) },
                onNavigate = { route -> openExploreFromMenu(actionSong, selectedTab, route) },
                onInfo = { sInfo -> updateSongFromMenu(scope, repository, snackbarHostState, actionSong, sInfo) },
                onDelete = { sDel -> deleteSongFromMenu(scope, repository, snackbarHostState, actionSong, sDel) },
                onPlay = {
                    playbackManager.playSong(song, listOf(song) + allSongs.filterNot { it.id == song.id })
                    clearActionSong(actionSong)
                },
                onCreatePlaylistAndAdd = { showCreatePlaylistDialog.value = true }
            )
        }

        // CREATE PLAYLIST DIALOG
        if (showCreatePlaylistDialog.value) {
            // On confirm, the sheet's song (null if the dialog was opened without one) is read at
            // that moment and passed in, then cleared so the sheet does not return. On dismiss,
            // actionSong is kept, so the options sheet reappears for the same song.
            CreatePlaylistDialog(
                onDismiss = { dismissCreatePlaylistDialog(showCreatePlaylistDialog) },
                onConfirm = { name, desc ->
                    // The song from the sheet, if any, goes into the new playlist.
                    createPlaylistFromDialog(scope, repository, showCreatePlaylistDialog, name, desc, actionSong.value)
                    clearActionSong(actionSong)
                }
            )
        }
    }
}
