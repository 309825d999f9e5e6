/*
 * Passes a song to the repository's recordHistory call.
 */
package com.example

import com.example.data.repository.MusicRepository
import com.example.model.Song

private suspend fun recordHistory(repository: MusicRepository, song: Song) {
    repository.recordHistory(song)
}
