/*
 * Suspending wrapper that asks the repository to scan local music.
 */
package com.example

import com.example.data.repository.MusicRepository

suspend fun scanLocalMusicAction(repository: MusicRepository) {
    repository.scanLocalMusic()
}
