/*
 * Saves an edited song's metadata through the repository, then confirms with a snackbar.
 */
package com.example

import androidx.compose.material3.SnackbarHostState

import com.example.data.repository.MusicRepository
import com.example.model.Song

suspend fun updateSongTags(
    repository: MusicRepository,
    updatedSong: Song,
    snackbarHostState: SnackbarHostState
) {
    repository.updateSongMetadata(updatedSong)
    // Uses the updated title, so a renamed song shows its new name.
    snackbarHostState.showSnackbar("Tags updated for '${updatedSong.title}'.")
}
