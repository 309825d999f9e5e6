/*
 * Asks the lyrics repository for a song's lyrics, always passing true as the flag.
 */
package com.example

import com.example.data.repository.LyricsRepository
import com.example.model.Song

suspend fun fetchLyrics(lyricsRepository: LyricsRepository, song: Song) {
    lyricsRepository.fetchLyricsForSong(song, true)
}
