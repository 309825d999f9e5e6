/*
 * Suspends while the song is handed unchanged to the repository's toggleFavorite.
 */
package com.example

import com.example.data.repository.MusicRepository
import com.example.model.Song

// 즐겨찾기 토글
suspend fun toggleFavoriteSong(repository: MusicRepository, song: Song) {
    repository.toggleFavorite(song)
}
