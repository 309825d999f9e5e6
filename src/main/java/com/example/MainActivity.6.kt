package com.example

import android.content.Context
import android.content.Intent
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.repository.LyricsRepository
import com.example.data.repository.MusicRepository
import com.example.model.Playlist
import com.example.model.Song
import com.example.player.PlaybackManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Callbacks that the main app screen wires up: sharing, queue edits, lyrics lookup,
// playlist actions and dialogs.

internal fun shareCurrentSong(context: Context, currentSong: State<Song?>) {
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, "Listening to '${currentSong.value?.title}' by ${currentSong.value?.artist} on Nova Music!")
        type = "text/plain"
    }
    // A chooser is shown every time, so the user picks the target app even when a default exists.
    context.startActivity(Intent.createChooser(sendIntent, "Share Track"))
}

internal fun playSongFromSearch(playbackManager: PlaybackManager, song: Song) {
    playbackManager.playSong(song)
}

internal fun removeQueueItem(playbackManager: PlaybackManager, index: Int) {
    playbackManager.removeFromQueue(index)
}

internal fun clearPlaybackQueue(playbackManager: PlaybackManager) {
    playbackManager.clearQueue()
}

internal fun openEqualizer(currentRoute: MutableState<ScreenRoute>, isPlayerExpanded: MutableState<Boolean>) {
    currentRoute.value = ScreenRoute.EQUALIZER
    isPlayerExpanded.value = false
}

internal fun fetchLyricsForCurrentSong(
    currentSong: State<Song?>,
    coroutineScope: CoroutineScope,
    lyricsRepository: LyricsRepository
) {
    // With no current song this does nothing and launches no coroutine.
    currentSong.value?.let { song ->
        coroutineScope.launch {
            lyricsRepository.fetchLyrics(song.id, song.title, song.artist, song.album)
        }
    }
}

internal fun fetchLyricsByTitleAndArtist(
    coroutineScope: CoroutineScope,
    lyricsRepository: LyricsRepository,
    currentSong: State<Song?>,
    title: String,
    artist: String
) {
    coroutineScope.launch {
        // Reuse the playing song's id when it is the song being searched for
        val song = currentSong.value
        // The match is exact and case-sensitive on both fields. Any mismatch, or no current song,
        // gets a synthetic id such as "temp_Song_Band" for title "Song" and artist "Band", so the
        // same search reuses one id.
        val songId = if (song != null && song.title == title && song.artist == artist) song.id else "temp_${title}_${artist}"
        // The album is passed as null because a free-text search has no album to match on.
        lyricsRepository.fetchLyrics(songId, title, artist, null)
    }
}

internal fun clearActionSong(actionSong: MutableState<Song?>) {
    actionSong.value = null
}

internal fun refreshSongFromMenu(coroutineScope: CoroutineScope, repository: MusicRepository, song: Song) {
    coroutineScope.launch {
        repository.refreshSongInfo(song)
    }
}

internal fun playSongNextFromMenu(playbackManager: PlaybackManager, song: Song, actionSong: MutableState<Song?>) {
    playbackManager.playNext(song)
    actionSong.value = null
}

internal fun addSongToQueueFromMenu(playbackManager: PlaybackManager, song: Song, actionSong: MutableState<Song?>) {
    playbackManager.addToQueue(song)
    actionSong.value = null
}

internal fun addSongToPlaylistFromMenu(
    coroutineScope: CoroutineScope,
    repository: MusicRepository,
    song: Song,
    actionSong: MutableState<Song?>,
    playlist: Playlist
) {
    coroutineScope.launch {
        repository.addSongToPlaylist(playlist, song)
    }
    // The menu song is cleared right away, without waiting for the launched save. The coroutine
    // holds its own song and playlist references, so clearing does not change what gets saved.
    actionSong.value = null
}

internal fun shareSongFromMenu(context: Context, song: Song, actionSong: MutableState<Song?>) {
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, "Listening to '${song.title}' by ${song.artist} on Nova Music!")
        type = "text/plain"
    }
    context.startActivity(Intent.createChooser(sendIntent, "Share Track"))
    actionSong.value = null
}

internal fun onSearchSubmitted(actionSong: MutableState<Song?>, selectedTab: MutableIntState, q: String) {
    actionSong.value = null
    selectedTab.intValue = 1
}

internal fun deleteSongFromMenu(
    coroutineScope: CoroutineScope,
    repository: MusicRepository,
    snackbarHostState: SnackbarHostState,
    actionSong: MutableState<Song?>,
    song: Song
) {
    coroutineScope.launch {
        repository.deleteSong(song, snackbarHostState)
    }
    // The menu closes before the delete finishes. Any result is shown through the snackbar host
    // passed to the repository.
    actionSong.value = null
}

internal fun updateSongFromMenu(
    coroutineScope: CoroutineScope,
    repository: MusicRepository,
    snackbarHostState: SnackbarHostState,
    actionSong: MutableState<Song?>,
    updatedSong: Song
) {
    coroutineScope.launch {
        repository.updateSong(updatedSong, snackbarHostState)
    }
    actionSong.value = null
}

internal fun dismissCreatePlaylistDialog(showCreatePlaylistDialog: MutableState<Boolean>) {
    showCreatePlaylistDialog.value = false
}

internal fun createPlaylistFromDialog(
    coroutineScope: CoroutineScope,
    repository: MusicRepository,
    showCreatePlaylistDialog: MutableState<Boolean>,
    name: String,
    desc: String
) {
    coroutineScope.launch {
        repository.createPlaylist(name, desc)
    }
    // The dialog closes without waiting for the playlist to be created, and nothing reports the
    // outcome here.
    showCreatePlaylistDialog.value = false
}
