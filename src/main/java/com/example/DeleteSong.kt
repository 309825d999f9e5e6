/*
 * Deletes a song through the repository, then shows a snackbar with its title.
 */
package com.example

import androidx.compose.material3.SnackbarHostState

import com.example.data.repository.MusicRepository
import com.example.model.Song

suspend fun deleteSong(repository: MusicRepository, song: Song, snackbarHostState: SnackbarHostState) {
    repository.deleteSong(song)
    // Reached only if the delete call returns without throwing.
    snackbarHostState.showSnackbar("'${song.title}' deleted from storage.")
}
