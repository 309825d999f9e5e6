/*
 * Passes the song unchanged to the repository's recordHistory, suspending until that call returns.
 */
package com.example

import com.example.data.repository.MusicRepository
import com.example.model.Song

// 재생 기록 저장
suspend fun recordSongHistoryFromMenu(repository: MusicRepository, song: Song) {
    repository.recordHistory(song)
}
