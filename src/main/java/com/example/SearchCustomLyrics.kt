package com.example

import com.example.data.repository.LyricsRepository
import com.example.model.Song

suspend fun searchCustomLyrics(
    lyricsRepository: LyricsRepository,
    title: String,
    artist: String,
    currentSongDelegate: androidx.compose.runtime.State<Song?>
) {
    // Read once, so the duration reflects the song playing at call time.
    val currentSong = currentSongDelegate.value
    // Fall back to three minutes when no song is playing
    val durationMs = currentSong?.durationMs ?: 180000L
    // The duration comes from the current song; title and artist are caller-supplied.
    lyricsRepository.searchCustomLyrics(title, artist, durationMs)
}
