/*
 * Toggles a song's favorite through the repository; private, so the same-named function elsewhere
 * doesn't clash.
 */
package com.example

import com.example.data.repository.MusicRepository
import com.example.model.Song

private suspend fun toggleFavorite(repository: MusicRepository, song: Song) {
    repository.toggleFavorite(song)
}
