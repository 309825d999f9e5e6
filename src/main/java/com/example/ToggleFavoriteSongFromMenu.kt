/*
 * Passes the song unchanged to the music repository's toggleFavorite, suspending until it returns.
 */
package com.example

import com.example.data.repository.MusicRepository
import com.example.model.Song

// 즐겨찾기 토글
suspend fun toggleFavoriteSongFromMenu(repository: MusicRepository, song: Song) {
    repository.toggleFavorite(song)
}
