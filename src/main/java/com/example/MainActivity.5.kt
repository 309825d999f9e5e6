package com.example

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.example.data.repository.LyricsRepository
import com.example.data.repository.MusicRepository
import com.example.model.LyricState
import com.example.model.RepeatMode
import com.example.model.Song
import com.example.player.PlaybackManager
import com.example.ui.screens.PlayerScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The player's animated content, which wires playback, queue, sleep-timer and lyrics
// state and actions into the player screen. Shows nothing while no song is current.
@Composable
fun AnimatedVisibilityScope.PlayerAnimatedContent(
    playbackManager: PlaybackManager, scope: CoroutineScope, repository: MusicRepository,
    currentSongDelegate: State<Song?>, context: Context, lyricsRepository: LyricsRepository,
    isPlayingDelegate: State<Boolean>, progressMsDelegate: State<Long>, durationMsDelegate: State<Long>,
    isShuffleDelegate: State<Boolean>, repeatModeDelegate: State<RepeatMode>, playbackSpeedDelegate: State<Float>,
    sleepTimerMinsDelegate: State<Int>, sleepTimerRemainingMsDelegate: State<Long>, stopAtTrackEndDelegate: State<Boolean>,
    queueDelegate: State<List<Song>>, lyricStateDelegate: State<LyricState>, isPlayerExpandedDelegate: MutableState<Boolean>, currentRouteDelegate: MutableState<String>
) {
    // Reading through the delegate during composition subscribes this content to the current song,
    // so it recomposes when the song changes or becomes null.
    val currentSong by currentSongDelegate
    // While no song is current nothing is composed, so none of the callbacks below can fire
    // without a song.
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
            onLoadSong = { selectedSong: Song -> loadSongAction(scope, repository, selectedSong) },
            onCollapsePlayer = { collapsePlayerAction(isPlayerExpandedDelegate) },
            onOpenCurrentSong = { openCurrentSongAction(context, currentSongDelegate) },
            onPlaySong = { playSong(playbackManager, it) },
            onPlayQueueItem = { idx -> playQueueItem(playbackManager, idx) },
            onClearQueue = { clearQueue(playbackManager) },
            onNavigate = { navigateAndExpand(currentRouteDelegate, isPlayerExpandedDelegate) },
            onLoadLyrics = { loadLyrics(currentSongDelegate, scope, lyricsRepository) },
            onFetchLyrics = { title, artist -> fetchLyrics(scope, lyricsRepository, currentSongDelegate, title, artist) }
        )
    }
}

fun togglePlayPauseAction(playbackManager: PlaybackManager) {
    playbackManager.togglePlayPause()
}

fun skipNextAction(playbackManager: PlaybackManager) {
    playbackManager.skipNext()
}

fun skipPreviousAction(playbackManager: PlaybackManager) {
    playbackManager.skipPrevious()
}

/**
 * The position is forwarded unchanged, with no clamping to the song's duration here.
 */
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
 * Passes only the minutes; whatever stop-at-track-end handling applies is left to that overload of
 * setSleepTimer.
 */
fun setSleepTimerMinsAction(playbackManager: PlaybackManager, mins: Int) {
    playbackManager.setSleepTimer(mins)
}

/**
 * Unlike the minutes-only variant, this passes the stop-at-track-end choice through with the
 * minutes.
 */
fun setSleepTimerAction(playbackManager: PlaybackManager, mins: Int, stopTrack: Boolean) {
    playbackManager.setSleepTimer(mins, stopTrack)
}

fun cancelSleepTimerAction(playbackManager: PlaybackManager) {
    playbackManager.cancelSleepTimer()
}

fun loadSongAction(scope: CoroutineScope, repository: MusicRepository, song: Song) {
    // The load runs in the caller's scope and this returns before it finishes, so the tap handler
    // never blocks composition; cancelling that scope also cancels an unfinished load.
    scope.launch {
        songLoadRoutine(repository, song)
    }
}

/**
 * Only flips the shared flag; anything reading it recomposes and hides the expanded player, and
 * playback is left running.
 */
fun collapsePlayerAction(isPlayerExpanded: MutableState<Boolean>) {
    isPlayerExpanded.value = false
}
