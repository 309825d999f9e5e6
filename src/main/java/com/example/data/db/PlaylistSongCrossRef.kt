/*
 * Links a playlist to one song and copies the song's display fields; addedAt defaults to the time
 * the object is created.
 */
package com.example.data.db

data class PlaylistSongCrossRef(
    val playlistId: String,
    val songId: String,
    val songTitle: String,
    val artist: String,
    val album: String,
    val albumArtUri: String,
    val durationMs: Long,
    val audioUrl: String,
    val addedAt: Long = System.currentTimeMillis()
)
