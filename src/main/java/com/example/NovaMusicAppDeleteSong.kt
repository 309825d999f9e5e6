/*
 * Deletes a song through the repository, then confirms it with a snackbar.
 */
package com.example

import androidx.compose.material3.SnackbarHostState
import com.example.data.repository.MusicRepository
import com.example.model.Song

private suspend fun novaMusicAppDeleteSong(repository: MusicRepository, song: Song, snackbarHostState: SnackbarHostState) {
    repository.deleteSong(song)
    // Runs only after deleteSong returns, and suspends until the snackbar is dismissed.
    snackbarHostState.showSnackbar("'${song.title}' deleted.")
}
