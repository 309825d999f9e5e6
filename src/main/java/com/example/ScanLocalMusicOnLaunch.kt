/*
 * Delegates to the music repository's scanLocalMusic, suspending until that call returns.
 */
package com.example

import com.example.data.repository.MusicRepository

// 로컬 음악 스캔
suspend fun scanLocalMusicOnLaunch(repository: MusicRepository) {
    repository.scanLocalMusic()
}
