/*
 * Private, so its name can repeat in other files; forwards to the repository's favorite toggle.
 */
package com.example

import com.example.data.repository.MusicRepository
import com.example.model.Song

private suspend fun toggleFavorite(repository: MusicRepository, song: Song) {
    repository.toggleFavorite(song)
}
