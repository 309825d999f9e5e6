package com.example

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.repository.MusicRepository
import com.example.data.repository.SettingsRepository
import com.example.model.Playlist
import com.example.model.Song
import com.example.player.PlaybackManager
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NovaMusicApp() {
    val context = LocalContext.current
    // Writes are launched on this shared scope rather than a remembered composition scope.
    val scope = MusicApp.applicationScope
    // remember has no keys, so the database and DAOs are built once per composition and not
    // rebuilt if context changes.
    val database = remember { MusicDatabase.getDatabase(context, scope) }
    val songDao = remember { database.songDao() }
    val repository = remember {
        MusicRepository(
            songDao = songDao,
            albumDao = database.albumDao(),
            artistDao = database.artistDao(),
            playlistDao = database.playlistDao(),
            playbackDao = database.playbackDao(),
            equalizerDao = database.equalizerDao()
        )
    }
    val settingsRepository = remember { SettingsRepository(context) }
    // Recreated only if NovaMusicApp leaves and re-enters composition.
    val playbackManager = remember { PlaybackManager(context, repository) }

    var currentRoute by remember { mutableStateOf(ScreenRoute.MAIN_TABS) }

    // Core global flows
    val allSongs by repository.songs.collectAsState(initial = emptyList())
    // Starts empty so the first frame renders before the repository flows emit.
    val playlists by repository.playlists.collectAsState(initial = emptyList())

    // Low Latency Playback Tracking States
    val isPlaying by playbackManager.isPlayingFlow.collectAsState()
    // collectAsState without an initial value only accepts a StateFlow, so these always have a
    // current value.
    val currentSong by playbackManager.currentSongFlow.collectAsState()

    // Equalizer state
    val eqState by playbackManager.eqFlow.collectAsState()

    // Preferences
    val themeType by settingsRepository.themeType.collectAsState()
    val language by settingsRepository.appLanguage.collectAsState()
    val audioQuality by settingsRepository.audioQuality.collectAsState()
    val streamingQuality by settingsRepository.streamingQuality.collectAsState()

    // Dialog / UI management
    // A non-null song opens the song action sheet
    var actionSong by remember { mutableStateOf<Song?>(null) }
    // True hides the action sheet and shows the create dialog.
    var showCreatePlaylistDialog by remember { mutableStateOf(false) }
    // Only read by the PLAYLIST_DETAIL route; null sends that route back to the main tabs.
    var selectedPlaylistForDetail by remember { mutableStateOf<Playlist?>(null) }

    // Remembered so queued snackbars survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        // Main container
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(MaterialTheme.colorScheme.background)
        ) {
            // Routes not listed render no screen; the mini player, sheet and dialog below are
            // drawn over any route.
            when (currentRoute) {
                ScreenRoute.MAIN_TABS -> {
                    // Every play callback passes the full allSongs list as the queue, whichever
                    // tab it comes from.
                    MainTabsScreen(
                        songs = allSongs,
                        playlists = playlists,
                        currentSong = currentSong,
                        isPlaying = isPlaying,
                        themeType = themeType,
                        language = language,
                        audioQuality = audioQuality,
                        streamingQuality = streamingQuality,
                        onPlaySong = { song ->
                            playbackManager.playSong(song, allSongs)
                            scope.launch { repository.recordPlay(song) }
                        },
                        onToggleFavorite = { song ->
                            scope.launch { repository.toggleFavorite(song) }
                        },
                        onLongPressSong = { song -> actionSong = song },
                        onTrackInsightsClick = { currentRoute = ScreenRoute.INSIGHTS },
                        onDuplicateFinderClick = { currentRoute = ScreenRoute.DUPLICATE_FINDER },
                        onHomeEqualizerClick = { currentRoute = ScreenRoute.EQUALIZER },
                        onLibraryPlaySong = { song ->
                            playbackManager.playSong(song, allSongs)
                            scope.launch { repository.recordPlay(song) }
                        },
                        onLibraryToggleFavorite = { song ->
                            scope.launch { repository.toggleFavorite(song) }
                        },
                        onLibraryLongPressSong = { song -> actionSong = song },
                        onScanLocalMemory = {
                            scope.launch { repository.scanLocalMusic() }
                        },
                        onSearchPlaySong = { song ->
                            playbackManager.playSong(song, allSongs)
                            scope.launch { repository.recordPlay(song) }
                        },
                        onSearchToggleFavorite = { song ->
                            scope.launch { repository.toggleFavorite(song) }
                        },
                        onSearchLongPressSong = { song -> actionSong = song },
                        onCreatePlaylistClick = { showCreatePlaylistDialog = true },
                        onPlaylistClick = { playlist ->
                            selectedPlaylistForDetail = playlist
                            currentRoute = ScreenRoute.PLAYLIST_DETAIL
                        },
                        onSetThemeType = { theme ->
                            scope.launch { settingsRepository.setThemeType(theme) }
                        },
                        onSetLanguage = { lang ->
                            scope.launch { settingsRepository.setAppLanguage(lang) }
                        },
                        onSetAudioQuality = { q ->
                            scope.launch { settingsRepository.setAudioQuality(q) }
                        },
                        onSetStreamingQuality = { q ->
                            scope.launch { settingsRepository.setStreamingQuality(q) }
                        },
                        onOpenEqualizerClick = { currentRoute = ScreenRoute.EQUALIZER },
                        onOpenLegalClick = { currentRoute = ScreenRoute.LEGAL }
                    )
                }

                ScreenRoute.EQUALIZER -> {
                    // eqState is a delegated read, so onSavePreset saves the value current when
                    // the save runs.
                    EqualizerScreen(
                        state = eqState,
                        onUpdateState = { transform -> playbackManager.updateEqState(transform) },
                        onBandLevelChange = { index, value -> playbackManager.setEqualizerBand(index, value) },
                        onPresetSelect = { preset -> playbackManager.applyPreset(preset) },
                        onSavePreset = { name ->
                            scope.launch { repository.saveEqualizerPreset(name, eqState) }
                        },
                        onBack = { currentRoute = ScreenRoute.MAIN_TABS }
                    )
                }

                ScreenRoute.INSIGHTS -> {
                    TrackInsightsScreen(
                        songs = allSongs,
                        onBack = { currentRoute = ScreenRoute.MAIN_TABS }
                    )
                }

                ScreenRoute.DUPLICATE_FINDER -> {
                    DuplicateFinderScreen(
                        songs = allSongs,
                        onDeleteDuplicate = { song ->
                            scope.launch {
                                repository.deleteSong(song)
                                // Runs only after the delete returns; showSnackbar suspends until
                                // the message is dismissed.
                                snackbarHostState.showSnackbar("Deleted ${song.title}")
                            }
                        },
                        onBack = { currentRoute = ScreenRoute.MAIN_TABS }
                    )
                }

                ScreenRoute.SETTINGS -> {
                    SettingsScreen(
                        themeType = themeType,
                        language = language,
                        audioQuality = audioQuality,
                        streamingQuality = streamingQuality,
                        onSetThemeType = { theme ->
                            scope.launch { settingsRepository.setThemeType(theme) }
                        },
                        onSetLanguage = { lang ->
                            scope.launch { settingsRepository.setAppLanguage(lang) }
                        },
                        onSetAudioQuality = { q ->
                            scope.launch { settingsRepository.setAudioQuality(q) }
                        },
                        onSetStreamingQuality = { q ->
                            scope.launch { settingsRepository.setStreamingQuality(q) }
                        },
                        onOpenEqualizerClick = { currentRoute = ScreenRoute.EQUALIZER },
                        onOpenLegalClick = { currentRoute = ScreenRoute.LEGAL }
                    )
                }

                ScreenRoute.LEGAL -> {
                    LegalScreen(
                        onBack = { currentRoute = ScreenRoute.MAIN_TABS }
                    )
                }

                ScreenRoute.PLAYLIST_DETAIL -> {
                    // This is the Playlist object captured at click time, not looked up again from
                    // playlists, so edits made since then are not shown here.
                    val selectedPl = selectedPlaylistForDetail
                    if (selectedPl == null) {
                        // Writing state during composition forces a recomposition straight back to
                        // the main tabs; the frame in between draws no screen.
                        currentRoute = ScreenRoute.MAIN_TABS
                    } else {
                        // Tracks keep the audioIds order; ids with no matching song are dropped
                        // and repeated ids repeat the song. With audioIds [3, 9, 3] and only song
                        // 3 present, the list has song 3 twice.
                        val playlistTracks = selectedPl.audioIds.mapNotNull { audioId ->
                            allSongs.find { s -> s.id == audioId }
                        }

                        PlaylistDetailScreen(
                            playlist = selectedPl,
                            playlistTracks = playlistTracks,
                            currentSong = currentSong,
                            isPlaying = isPlaying,
                            onPlaySong = { song ->
                                playbackManager.playSong(song, allSongs)
                                scope.launch { repository.recordPlay(song) }
                            },
                            onToggleFavorite = { song ->
                                scope.launch { repository.toggleFavorite(song) }
                            },
                            onSongLongPress = { song -> actionSong = song },
                            onBack = { currentRoute = ScreenRoute.MAIN_TABS }
                        )
                    }
                }

                else -> Unit
            }

            // Mini player slides in from the bottom while a song is loaded
            AnimatedVisibility(
                visible = currentSong != null,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = slideInVertically(initialOffsetY = { it }),
                exit = slideOutVertically(targetOffsetY = { it })
            ) {
                // Delegated state can't be smart-cast, so let binds a non-null song; once
                // currentSong turns null nothing is drawn inside.
                currentSong?.let { song ->
                    MiniPlayer(
                        song = song,
                        isPlaying = isPlaying,
                        onTogglePlayPause = {
                            if (isPlaying) {
                                // The choice uses the last collected isPlaying value.
                                playbackManager.pause()
                            } else {
                                playbackManager.resume()
                            }
                        }
                    )
                }
            }

            // Song Action Menu Sheet
            val selectedAction = actionSong
            // The sheet hides while the create dialog is open but keeps actionSong set, so the
            // dialog's onCreate can still read the song to add to the new playlist.
            if (selectedAction != null && !showCreatePlaylistDialog) {
                ModalBottomSheet(
                    onDismissRequest = { actionSong = null },
                    containerColor = MaterialTheme.colorScheme.surface,
                    shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                    dragHandle = { BottomSheetDefaults.DragHandle() }
                ) {
                    // onCreateAndAdd leaves actionSong set on purpose so the dialog can add this
                    // song.
                    SongActionSheet(
                        song = selectedAction,
                        playlists = playlists,
                        onPlay = {
                            playbackManager.playSong(selectedAction, allSongs)
                            actionSong = null
                        },
                        onToggleFavorite = {
                            scope.launch { repository.toggleFavorite(selectedAction) }
                            actionSong = null
                        },
                        onAddToPlaylist = { pl ->
                            scope.launch { repository.addSongToPlaylist(pl, selectedAction.id) }
                            actionSong = null
                        },
                        onCreateAndAdd = {
                            showCreatePlaylistDialog = true
                        }
                    )
                }
            }

            // Create Playlist Dialog
            if (showCreatePlaylistDialog) {
                // Dismissing the dialog leaves actionSong set, so the action sheet for that song
                // shows again; only a successful create clears both.
                CreatePlaylistDialog(
                    onDismiss = { showCreatePlaylistDialog = false },
                    onCreate = { name ->
                        // The song from the action sheet, if any, goes into the new playlist
                        val song = actionSong
                        scope.launch {
                            // Creation and the add run in order in one coroutine, so the add
                            // always has the new playlist's id.
                            val newId = repository.createPlaylistCoroutine(name)
                            if (song != null) {
                                repository.addSongToPlaylistCoroutine(newId, song.id)
                            }
                        }
                        actionSong = null
                        showCreatePlaylistDialog = false
                    }
                )
            }
        }
    }
}
