/*
 * Describes a song, fills in defaults for optional metadata, and derives isLocal, audioUrl and
 * albumArtUri from its stored fields.
 */
package com.example.model

data class Song(
    val id: String,
    val title: String,
    val artist: String,
    val album: String = "Single",
    val durationMs: Long = 180_000,
    val streamUrl: String = "",
    val artworkUrl: String = "",
    val genre: String = "General",
    val source: MusicSource = MusicSource.LOCAL,
    val isFavorite: Boolean = false,
    val path: String = ""
) {
    val isLocal: Boolean get() = source == MusicSource.LOCAL
    val audioUrl: String get() = streamUrl
    val albumArtUri: String get() = artworkUrl

    fun formattedDuration(): String {
        // Truncates to whole seconds and clamps negatives to zero, so 185500 ms gives 185 seconds,
        // which is formatted below as 3:05.
        val totalSeconds = (durationMs / 1000).coerceAtLeast(0)
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return String.format("%d:%02d", minutes, seconds)
    }
}
