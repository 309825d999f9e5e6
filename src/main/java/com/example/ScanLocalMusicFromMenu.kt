/*
 * Suspends until the music repository's scanLocalMusic call returns, adding no logic.
 */
package com.example

import com.example.data.repository.MusicRepository

// 로컬 음악 스캔
suspend fun scanLocalMusicFromMenu(repository: MusicRepository) {
    repository.scanLocalMusic()
}
