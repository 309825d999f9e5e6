package com.example

import com.example.data.repository.MusicRepository
import com.example.model.Song

/**
 * Same body as the other toggleFavorite helpers; each file keeps its own private copy.
 */
private suspend fun toggleFavorite(repository: MusicRepository, song: Song) {
    repository.toggleFavorite(song)
}
