/*
 * Wraps one process-wide media3 player in a manager that exposes playback, queue, shuffle, repeat,
 * sleep-timer and equalizer values as StateFlows for a UI to observe. Calls such as playSong
 * resolve a song's source, reset the shared player with a single MediaItem, start MusicService and
 * then play. A player listener feeds playing, duration, end-of-track and error events back into
 * the flows. The queue lives only in this manager, so skipNext and skipPrevious find the neighbour
 * by matching song ids and call playSong again. The companion's forwarding player routes session
 * next and previous commands to the latest manager, and release undoes what construction set up.
 */
package com.example.player

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.example.data.repository.MusicRepository
import com.example.model.AudioEqualizerState
import com.example.model.RepeatMode
import com.example.model.Song
import com.example.util.AdManager
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The context is kept for starting the service and for the Activity cast on song change, while
 * player and session setup use its application context.
 */
class PlaybackManager(private val context: Context) {
    /**
     * Optional; when null, plays are not recorded as recent.
     */
    var repository: MusicRepository? = null

    /**
     * Comes from the companion, so every manager built in the process uses the same player until
     * release clears the shared reference.
     */
    private var player: Player = getSharedPlayer(context)

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others, and the Main dispatcher
     * keeps player calls from coroutines on the main thread.
     */
    private val job: CompletableJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    private val _currentSong = MutableStateFlow<Song?>(null)
    val currentSong: StateFlow<Song?> = _currentSong.asStateFlow()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    private val _currentPosition = MutableStateFlow(0L)
    val currentPosition: StateFlow<Long> = _currentPosition.asStateFlow()

    private val _duration = MutableStateFlow(0L)
    val duration: StateFlow<Long> = _duration.asStateFlow()

    private val _isShuffle = MutableStateFlow(false)
    val isShuffle: StateFlow<Boolean> = _isShuffle.asStateFlow()

    private val _repeatMode = MutableStateFlow(RepeatMode.OFF)
    val repeatMode: StateFlow<RepeatMode> = _repeatMode.asStateFlow()

    private val _playbackSpeed = MutableStateFlow(1.0f)
    val playbackSpeed: StateFlow<Float> = _playbackSpeed.asStateFlow()

    private val _pitch = MutableStateFlow(1.0f)
    val pitch: StateFlow<Float> = _pitch.asStateFlow()

    private val _sleepTimerMinutes = MutableStateFlow(0)
    val sleepTimerMinutes: StateFlow<Int> = _sleepTimerMinutes.asStateFlow()

    /**
     * Counts down in whole seconds during a timed sleep timer; -1 marks stop-at-track-end and 0
     * means no timer.
     */
    private val _sleepTimerRemainingMs = MutableStateFlow(0L)
    val sleepTimerRemainingMs: StateFlow<Long> = _sleepTimerRemainingMs.asStateFlow()

    private val _stopAtTrackEnd = MutableStateFlow(false)
    val stopAtTrackEnd: StateFlow<Boolean> = _stopAtTrackEnd.asStateFlow()

    private val _queue = MutableStateFlow<List<Song>>(emptyList())
    val queue: StateFlow<List<Song>> = _queue.asStateFlow()

    private val _eqState = MutableStateFlow(AudioEqualizerState())
    val eqState: StateFlow<AudioEqualizerState> = _eqState.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Handles kept so stopProgressTracker, cancelSleepTimer and release can cancel or undo them.
     */
    private var progressTrackerJob: Job? = null
    private var sleepTimerJob: Job? = null
    private var playerListener: Player.Listener? = null
    private var controllerFuture: ListenableFuture<MediaController>? = null

    /**
     * Setting activeInstance first makes the newest manager the target of session next and
     * previous commands.
     */
    init {
        activeInstance = this
        setupPlayerListener()

        // The controller future is only kept so release can free it; any failure here is printed
        // and ignored, so construction still succeeds.
        try {
            // Connect a MediaController to the music service session
            val sessionToken = SessionToken(context.applicationContext, ComponentName(context.applicationContext, MusicService::class.java))
            controllerFuture = MediaController.Builder(context.applicationContext, sessionToken).buildAsync()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun setupPlayerListener() {
        player.addListener(object : Player.Listener {
            // The progress tracker runs only while the player reports playing, so pausing stops
            // position polling.
            override fun onIsPlayingChanged(playing: Boolean) {
                _isPlaying.value = playing
                if (playing) {
                    startProgressTracker()
                } else {
                    stopProgressTracker()
                }
            }

            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_READY -> {
                        try {
                            // Duration can be negative while still unknown, so it is floored at 0.
                            _duration.value = player.duration.coerceAtLeast(0)
                            _errorMessage.value = null
                        } catch (err: Throwable) {
                            err.printStackTrace()
                        }
                    }
                    // With stop-at-track-end set, playback pauses and the one-shot timer is
                    // cleared. Otherwise it advances through skipNext, which wraps to the first
                    // song at the end of the queue. With repeat one the song plays again.
                    // With repeat off and no shuffle, the queue's last song stops at its start.
                    Player.STATE_ENDED -> {
                        try {
                            if (_stopAtTrackEnd.value) {
                                player.pause()
                                cancelSleepTimer()
                            } else if (_repeatMode.value == RepeatMode.ONE) {
                                _currentSong.value?.let { playSong(it, _queue.value) }
                            } else if (_repeatMode.value == RepeatMode.OFF && !_isShuffle.value && _queue.value.lastOrNull()?.id == _currentSong.value?.id) {
                                player.pause()
                                seekTo(0)
                            } else {
                                skipNext()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // The message stays until clearError, the next STATE_READY, or a new playSong clears
            // it.
            override fun onPlayerError(error: PlaybackException) {
                _isPlaying.value = false
                stopProgressTracker()
                val songTitle = _currentSong.value?.title ?: "Audio"
                _errorMessage.value = "Playback error for '$songTitle': ${error.localizedMessage ?: "File unreadable"}"
            }
        }.also { playerListener = it })
    }

    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * Flows update at once, before the coroutine loads media, so callers see the new song
     * immediately even if a missing source later sets currentSong back to null. An empty
     * playlistQueue becomes a one-song queue, so skipNext then replays the same song.
     */
    fun playSong(song: Song, playlistQueue: List<Song> = emptyList()) {
        // Update UI state immediately, before the media is loaded
        _currentSong.value = song
        _queue.value = if (playlistQueue.isEmpty()) listOf(song) else playlistQueue
        _errorMessage.value = null

        scope.launch {
            try {
                // A non-blank streamUrl wins over path; for example streamUrl "" and path
                // "/music/a.mp3" gives the local path.
                var uri = if (song.streamUrl.isBlank()) song.path else song.streamUrl
                uri = uri.trim()

                // Make sure local files exist before handing them to the player
                if (uri.startsWith("file://") || uri.startsWith("/")) {
                    val targetPath = uri.replace("file://", "")
                    val file = File(targetPath)
                    if (!file.exists()) {
                        _isPlaying.value = false
                        _errorMessage.value = "Local file not found for '${song.title}'"
                        _currentSong.value = null
                        return@launch
                    }
                    uri = Uri.fromFile(file).toString()
                }

                // Reached when both streamUrl and path are blank.
                if (uri.isBlank()) {
                    _isPlaying.value = false
                    _errorMessage.value = "No audio source available for '${song.title}'"
                    _currentSong.value = null
                    return@launch
                }

                _currentSong.value = song

                try {
                    // Reset the player before loading the new item
                    player.stop()
                    player.clearMediaItems()

                    val metadata = MediaMetadata.Builder()
                        .setTitle(song.title)
                        .setArtist(song.artist)
                        .setAlbumTitle(song.album)
                        .setArtworkUri(if (song.artworkUrl.isNotBlank()) Uri.parse(song.artworkUrl) else null)
                        .build()

                    val mediaItem = MediaItem.Builder()
                        .setUri(uri)
                        .setMediaMetadata(metadata)
                        .build()

                    player.setMediaItem(mediaItem)
                    // play only sets playWhenReady, so calling it right after prepare is fine;
                    // playback starts once the item has loaded.
                    player.prepare()

                    // Start the foreground music service
                    startMusicService()
                    
                    player.play()

                    // Notify the ad manager of the song change
                    val activityContext = context as? Activity
                    AdManager.onSongChanged(activityContext)

                    repository?.recordRecentPlay(song)
                } catch (innerEx: Throwable) {
                    innerEx.printStackTrace()
                    _errorMessage.value = "Playback error: ${innerEx.localizedMessage}"
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                _errorMessage.value = "Playback initialization failed."
            }
        }
    }

    /**
     * From API 26 the service is started as a foreground service; any failure is printed and
     * swallowed so playback carries on.
     */
    private fun startMusicService() {
        try {
            val intent = Intent(context.applicationContext, MusicService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.applicationContext.startForegroundService(intent)
            } else {
                context.applicationContext.startService(intent)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun togglePlayPause() {
        try {
            // Reads isPlaying from the player rather than from the flow, and starts the service
            // before resuming.
            if (player.isPlaying) {
                player.pause()
            } else {
                startMusicService()
                player.play()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    // Play next (Up Next) operations
    fun playNext(song: Song) {
        // Inserts just after the current song, found by id; for example queue [A,B,C] playing B
        // gives [A,B,X,C]. With no match it appends.
        val currentQ = _queue.value.toMutableList()
        val currIndex = currentQ.indexOfFirst { it.id == _currentSong.value?.id }
        if (currIndex != -1 && currIndex < currentQ.size) {
            currentQ.add(currIndex + 1, song)
        } else {
            currentQ.add(song)
        }
        _queue.value = currentQ
        // With nothing current, the added song starts at once with the updated queue.
        if (_currentSong.value == null) {
            playSong(song, currentQ)
        }
    }

    /**
     * Duplicates are not checked; a song added twice appears twice, and the id lookups in skipNext
     * and skipPrevious find its first copy.
     */
    fun addToQueue(song: Song) {
        val currentQ = _queue.value.toMutableList()
        currentQ.add(song)
        _queue.value = currentQ
        if (_currentSong.value == null) {
            playSong(song, currentQ)
        }
    }

    /**
     * Out-of-range indices are ignored. Removing the current song leaves it playing, and skipNext
     * then finds no index and wraps to the first song.
     */
    fun removeFromQueue(index: Int) {
        val currentQ = _queue.value.toMutableList()
        if (index in currentQ.indices) {
            currentQ.removeAt(index)
            _queue.value = currentQ
        }
    }

    /**
     * toIndex is a position in the list after removal; for example moving 0 to 2 in [A,B,C] gives
     * [B,C,A].
     */
    fun moveQueueItem(fromIndex: Int, toIndex: Int) {
        val currentQ = _queue.value.toMutableList()
        if (fromIndex in currentQ.indices && toIndex in currentQ.indices) {
            val item = currentQ.removeAt(fromIndex)
            currentQ.add(toIndex, item)
            _queue.value = currentQ
        }
    }

    fun clearQueue() {
        // Keeps only the current song, or nothing if none is set.
        _queue.value = _currentSong.value?.let { listOf(it) } ?: emptyList()
    }

    fun skipNext() {
        try {
            val activeQueue = _queue.value
            if (activeQueue.isEmpty()) return
            val index = activeQueue.indexOfFirst { it.id == _currentSong.value?.id }
            // At the last song, or when the current song is not found, playback wraps to the first
            // song.
            // With shuffle on, the next song is instead one of the queue's other songs, picked at random.
            val otherSongs = activeQueue.filter { it.id != _currentSong.value?.id }
            // For example queue [A,B,C] playing A picks B or C; picks are uniform and not
            // remembered, so a song can come back before the others have all played.
            if (_isShuffle.value && otherSongs.isNotEmpty()) {
                playSong(otherSongs.random(), activeQueue)
                return
            }
            if (index != -1 && index < activeQueue.size - 1) {
                val nextSong = activeQueue[index + 1]
                playSong(nextSong, activeQueue)
            } else {
                if (activeQueue.isNotEmpty()) {
                    playSong(activeQueue[0], activeQueue)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Always changes song, whatever the position, and shuffle is not applied. At the first song,
     * or when the current song is not in the queue, it wraps to the last; for example [A,B,C] at A
     * plays C.
     */
    fun skipPrevious() {
        try {
            val activeQueue = _queue.value
            if (activeQueue.isEmpty()) return
            val index = activeQueue.indexOfFirst { it.id == _currentSong.value?.id }
            if (index > 0) {
                val prevSong = activeQueue[index - 1]
                playSong(prevSong, activeQueue)
            } else {
                val last = activeQueue.last()
                playSong(last, activeQueue)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun seekTo(positionMs: Long) {
        try {
            // Negative positions become 0, and the position flow is set at once instead of waiting
            // for the next 300 ms tracker tick.
            val validPos = positionMs.coerceAtLeast(0L)
            player.seekTo(validPos)
            _currentPosition.value = validPos
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun toggleShuffle() {
        // Only skipNext and the end-of-track branch read this; the player's own shuffle mode is
        // not set.
        _isShuffle.value = !_isShuffle.value
    }

    fun cycleRepeatMode() {
        // Cycles OFF to ALL to ONE to OFF. The mode is applied by the STATE_ENDED handler, not
        // through the player's repeat mode.
        val nextMode = when (_repeatMode.value) {
            RepeatMode.OFF -> RepeatMode.ALL
            RepeatMode.ALL -> RepeatMode.ONE
            RepeatMode.ONE -> RepeatMode.OFF
        }
        _repeatMode.value = nextMode
    }

    fun setPlaybackSpeed(speed: Float) {
        try {
            // Both flows take the new speed before the player call, so they keep it even if that
            // call throws.
            _playbackSpeed.value = speed
            _eqState.value = _eqState.value.copy(playbackSpeed = speed)
            player.setPlaybackSpeed(speed)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun setPitch(pitch: Float) {
        _pitch.value = pitch
        _eqState.value = _eqState.value.copy(pitch = pitch)
    }

    /**
     * Any earlier timer is cancelled first, so only one countdown runs. Stop-at-track-end takes
     * precedence over minutes and leaves the pausing to the STATE_ENDED handler. Minutes of 0 or
     * less start no countdown, though sleepTimerMinutes keeps the given value.
     */
    fun setSleepTimer(minutes: Int, stopAtTrackEnd: Boolean = false) {
        cancelSleepTimer()
        _sleepTimerMinutes.value = minutes
        _stopAtTrackEnd.value = stopAtTrackEnd

        if (stopAtTrackEnd) {
            _sleepTimerRemainingMs.value = -1L // flag that it's track end
            return
        }

        if (minutes <= 0) return

        // For example 15 minutes gives 15 * 60 * 1000 = 900000 ms, counted down in 900 one-second
        // steps.
        val totalMs = minutes * 60 * 1000L
        _sleepTimerRemainingMs.value = totalMs

        sleepTimerJob = scope.launch {
            try {
                var remaining = totalMs
                while (remaining > 0) {
                    // delay waits at least the given time, so the real wait is never shorter than
                    // totalMs.
                    delay(1000)
                    remaining -= 1000
                    _sleepTimerRemainingMs.value = remaining.coerceAtLeast(0)
                }
                // cancelSleepTimer cancels this same job from inside it; nothing suspends
                // afterwards, so the coroutine simply finishes.
                player.pause()
                cancelSleepTimer()
            } catch (e: CancellationException) {
                // Ignore standard cancellation
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Resets all three timer flows, stop-at-track-end included, so it also ends a track-end timer.
     */
    fun cancelSleepTimer() {
        sleepTimerJob?.cancel()
        sleepTimerJob = null
        _sleepTimerMinutes.value = 0
        _sleepTimerRemainingMs.value = 0
        _stopAtTrackEnd.value = false
    }

    // Equalizer Band Edits
    fun updateEqState(transform: (AudioEqualizerState) -> AudioEqualizerState) {
        // Replaces eqState with the transform applied to its current value.
        _eqState.value = transform(_eqState.value)
    }

    fun setEqualizerBand(bandIndex: Int, gainDb: Float) {
        val currentBands = _eqState.value.bands.toMutableList()
        // Out-of-range band indices are ignored; any in-range edit sets the preset name to
        // "Custom".
        if (bandIndex in currentBands.indices) {
            currentBands[bandIndex] = currentBands[bandIndex].copy(gainDb = gainDb)
            _eqState.value = _eqState.value.copy(bands = currentBands, activePresetName = "Custom")
        }
    }

    fun applyPreset(presetName: String) {
        // Whatever getPreset returns becomes the band list, and the name is stored as given.
        val newBands = AudioEqualizerState.getPreset(presetName)
        _eqState.value = _eqState.value.copy(
            bands = newBands,
            activePresetName = presetName
        )
    }

    /**
     * Cancels any running tracker first, so only one loop polls. The loop ends itself once the
     * player stops playing or throws, and duration is only taken when positive, so an unknown
     * value never overwrites a known one.
     */
    private fun startProgressTracker() {
        stopProgressTracker()
        progressTrackerJob = scope.launch {
            while (true) {
                try {
                    if (!player.isPlaying) {
                        break
                    }
                    _currentPosition.value = player.currentPosition.coerceAtLeast(0)
                    val dur = player.duration
                    if (dur > 0) {
                        _duration.value = dur
                    }
                    delay(300) // update position every 300 ms
                } catch (e: Throwable) {
                    e.printStackTrace()
                    break
                }
            }
        }
    }

    private fun stopProgressTracker() {
        try {
            progressTrackerJob?.cancel()
            progressTrackerJob = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun release() {
        try {
            stopProgressTracker()
            // After this the scope is cancelled, and later launches from this manager will not
            // run.
            // The released player is forgotten, so a manager created later builds a new one.
            job.cancel()
            // Removing the listener before stop keeps stop's state changes from reaching this
            // manager's flows.
            playerListener?.let { player.removeListener(it) }
            controllerFuture?.let { MediaController.releaseFuture(it) }
            // Cleared only if no newer manager has taken the slot.
            if (activeInstance === this) activeInstance = null
            player.stop()
            player.release()
            // Checked under the same lock as getSharedPlayer, so the next call builds a fresh
            // player.
            synchronized(PlaybackManager) { if (sharedPlayer === player) sharedPlayer = null }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Volatile so the unlocked first read in getSharedPlayer sees a fully published player.
         */
        @Volatile
        private var sharedPlayer: Player? = null

        /**
         * Set by each manager's init; the forwarding player sends next and previous here.
         */
        @Volatile
        var activeInstance: PlaybackManager? = null
            private set

        /**
         * Double-checked locking: once a player exists the lock is skipped, and the second check
         * inside it stops two threads from each building one.
         */
        fun getSharedPlayer(context: Context): Player {
            return sharedPlayer ?: synchronized(this) {
                sharedPlayer ?: createPlayer(context).also {
                    sharedPlayer = it
                }
            }
        }

        /**
         * Pauses when audio becomes noisy, such as headphones being unplugged, and holds a local
         * wake lock during playback.
         */
        private fun createPlayer(context: Context): Player {
            val exoPlayer = ExoPlayer.Builder(context.applicationContext)
                .setHandleAudioBecomingNoisy(true)
                .setWakeMode(C.WAKE_MODE_LOCAL)
                .build()

            // The player never holds more than one item, so next and previous are always
            // advertised and redirected to the active manager's queue logic; with no active
            // manager they do nothing.
            return object : ForwardingPlayer(exoPlayer) {
                override fun getAvailableCommands(): Player.Commands {
                    return super.getAvailableCommands()
                        .buildUpon()
                        .add(Player.COMMAND_SEEK_TO_NEXT)
                        .add(Player.COMMAND_SEEK_TO_PREVIOUS)
                        .build()
                }
                override fun seekToNext() {
                    activeInstance?.skipNext()
                }
                override fun seekToPrevious() {
                    activeInstance?.skipPrevious()
                }
                // Listeners (the media session among them) are told of the same added commands;
                // otherwise the wrapped player's next change of commands would take them away.
                override fun addListener(listener: Player.Listener) {
                    super.addListener(withAddedCommands(this, listener))
                }
                override fun removeListener(listener: Player.Listener) {
                    // Wrapping again lets the new proxy match the registered one through the
                    // handler's equals.
                    super.removeListener(withAddedCommands(this, listener))
                }
            }
        }

        /**
         * Each call builds a new proxy, whose equality and hash come from AddedCommandsHandler.
         */
        private fun withAddedCommands(player: Player, listener: Player.Listener): Player.Listener =
            Proxy.newProxyInstance(
                Player.Listener::class.java.classLoader,
                arrayOf(Player.Listener::class.java),
                AddedCommandsHandler(player, listener)
            ) as Player.Listener
    }

    /**
     * Passes every callback on to the listener, except that available commands are read from the
     * forwarding player. Kotlin delegation would skip Player.Listener's default methods, hence a
     * proxy.
     */
    private class AddedCommandsHandler(
        private val player: Player,
        private val listener: Player.Listener
    ) : InvocationHandler {
        /**
         * onAvailableCommandsChanged ignores its argument and reports the forwarding player's
         * commands, which include next and previous. Other methods are invoked on the listener by
         * reflection, default ones included.
         */
        override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
            "onAvailableCommandsChanged" -> listener.onAvailableCommandsChanged(player.availableCommands)
            // Two wrappers of one listener are equal, so removeListener finds the one added.
            "equals" -> args?.get(0)?.let { other ->
                Proxy.isProxyClass(other.javaClass) &&
                    (Proxy.getInvocationHandler(other) as? AddedCommandsHandler)?.listener == listener
            } == true
            "hashCode" -> listener.hashCode()
            else -> try {
                method.invoke(listener, *(args ?: emptyArray()))
            } catch (e: InvocationTargetException) {
                // Rethrowing the cause lets callers see the listener's own exception instead of
                // InvocationTargetException.
                throw e.targetException
            }
        }
    }
}
