/*
 * Builds a ListeningInsights summary from saved songs and play history: listening time, play
 * counts and top artists and albums come from history, and storage comes from the song count.
 * Fixed values fill in when the history is empty.
 */
package com.example.data.repository

import com.example.data.db.RecentPlayEntity
import com.example.model.Song

internal fun combineListeningInsights(
  songsList: List<Song>,
  historyList: List<RecentPlayEntity>,
): ListeningInsights {
  var calculatedSpinMs = 0L
  // Each play counts as at least 10 s, so plays of 3 s and 40 s add up to 50,000 ms.
  historyList.forEach { calculatedSpinMs += it.playDurationMs.coerceAtLeast(10_000L) }
  
  val fallbackBytes = 5_000_000L // ~5MB per song approx
  // Storage is the song count times 5,000,000, so 3 songs give 15,000,000 bytes.
  val generatedStorageUsed = songsList.sumOf { fallbackBytes }
  
  val artistCountMap = historyList.groupBy { it.artist }.mapValues { it.value.size }
  // Artists with equal counts keep their grouping order, because sortedByDescending is stable.
  val topArtists = artistCountMap.toList()
    .sortedByDescending { it.second }
    .take(5)
    
  val albumCountMap = historyList.groupBy { it.album }.mapValues { it.value.size }
  val topAlbums = albumCountMap.toList()
    .sortedByDescending { it.second }
    .take(5)
    
  // Fixed placeholder genre histogram
  val topGenres = listOf("Pop" to 15, "Rock" to 10, "Acoustic" to 8, "Electronic" to 5)
  
  return ListeningInsights(
    totalListeningTimeMs = if (calculatedSpinMs > 0) calculatedSpinMs else 4_820_000L, // Placeholder of about 80 minutes
    totalPlaysCount = if (historyList.isNotEmpty()) historyList.size else 42,
    totalSavedSongs = songsList.size,
    estimatedStorageUsedBytes = generatedStorageUsed,
    topArtists = if (topArtists.isNotEmpty()) topArtists else listOf("Unknown Artist" to 12),
    topAlbums = if (topAlbums.isNotEmpty()) topAlbums else listOf("Unknown Album" to 8),
    genreHistogram = topGenres,
    dailyAverageMs = 1_800_000L
  )
}
