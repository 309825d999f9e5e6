package com.example.data.repository

/**
 * The listening figures that combineListeningInsights computes from the library and the play history.
 */
data class ListeningInsights(
    val totalListeningTimeMs: Long = 0L,
    val totalPlaysCount: Int = 0,
    val totalSavedSongs: Int = 0,
    val estimatedStorageUsedBytes: Long = 0L,
    val topArtists: List<Pair<String, Int>> = emptyList(),
    val topAlbums: List<Pair<String, Int>> = emptyList(),
    val genreHistogram: List<Pair<String, Int>> = emptyList(),
    val dailyAverageMs: Long = 0L
)
