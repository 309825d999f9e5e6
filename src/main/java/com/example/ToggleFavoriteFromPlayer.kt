package com.example

import com.example.data.repository.MusicRepository
import com.example.model.Song

/**
 * Same body as the other toggleFavorite helpers; this one serves the full player's heart.
 */
suspend fun toggleFavoriteFromPlayer(repository: MusicRepository, song: Song) {
    repository.toggleFavorite(song)
}
