/*
 * Suspends while the song is handed unchanged to the music repository's recordHistory call.
 */
package com.example

import com.example.data.repository.MusicRepository
import com.example.model.Song

// 재생 기록 저장
suspend fun recordSongHistory(repository: MusicRepository, song: Song) {
    repository.recordHistory(song)
}
