package com.example

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.data.repository.DuplicateGroup
import com.example.data.repository.ListeningInsights
import com.example.data.repository.MusicRepository
import com.example.model.AppLanguage
import com.example.model.AudioEqualizerState
import com.example.model.AudioQuality
import com.example.model.LyricState
import com.example.model.Playlist
import com.example.model.RepeatMode
import com.example.model.Song
import com.example.player.PlaybackManager
import com.example.ui.components.MiniPlayerBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Readers and writers of the app's observed state, the snackbar host, the bottom bar
// with the mini player and navigation bar, and the permission result handling.
private fun getCurrentRoute(currentRoute: MutableState<ScreenRoute>): ScreenRoute = currentRoute.value
/**
 * Assigning value on a MutableState makes composables that read it recompose.
 */
private fun setCurrentRoute(currentRoute: MutableState<ScreenRoute>, route: ScreenRoute) {
    currentRoute.value = route
}
/**
 * MutableIntState stores the tab index as a primitive Int, so reads and writes avoid boxing.
 */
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
private fun permissionsResult(
    scope: CoroutineScope,
    repository: MusicRepository,
    permissions: Map<String, Boolean>
) {
    // The scan runs in the caller's scope, so cancelling that scope also cancels a scan still in
    // progress.
    scope.launch {
        repository.scanMusic()
    }
}

@Composable
fun snackbarContent(snackbarHostState: SnackbarHostState) {
    SnackbarHost(hostState = snackbarHostState)
}

@Composable
fun bottomBarContent(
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
    // Navigation-bar inset padding is applied once to the column, so the mini player and the
    // navigation bar both sit above the system navigation bar without doubling the inset.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Compact mini player row
        if (getCurrentSong(currentSong) != null) {
            // The non-null assertion depends on the null check just above. The callbacks are
            // wrapped in remember so MiniPlayerBar receives the same lambda instances across
            // recompositions; they are rebuilt only when a key they capture changes. onExpand has
            // no keys, so it keeps the isPlayerExpanded object from the first composition even if
            // a different one is passed later.
            MiniPlayerBar(
                song = getCurrentSong(currentSong)!!,
                isPlaying = getIsPlaying(isPlaying),
                progressMs = getProgressMs(progressMs),
                durationMs = getDurationMs(durationMs),
                onTogglePlayPause = remember(playbackManager) { { togglePlayPauseAction(playbackManager) } },
                onSkipNext = remember(playbackManager) { { nextTrackAction(playbackManager) } },
                onToggleFavorite = remember(scope, repository) { { song: Song -> songChosenAction(scope, repository, song) } },
                onExpand = remember { { expandPlayerAction(isPlayerExpanded) } }
            )
        }

        // Navigation Bar
        if (getCurrentRoute(currentRoute) == ScreenRoute.MAIN_TABS) {
            // The tab bar appears only on MAIN_TABS, while the mini player above shows on any
            // route whenever a song is current.
            NavigationBar(
                containerColor = MaterialTheme.colorScheme.surface,
                contentColor = MaterialTheme.colorScheme.onSurface
            ) {
                // Here this is the NavigationBar content's RowScope receiver, not the coroutine
                // scope passed into this function.
                navigationBarItems(
                    selectedTab = selectedTab,
                    currentLanguage = currentLanguage,
                    scope = this
                )
            }
        }
    }
}

private fun togglePlayPauseAction(playbackManager: PlaybackManager) {
    playbackManager.togglePlayPause()
}
