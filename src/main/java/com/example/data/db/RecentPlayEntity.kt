/*
 * Records one play of a song with its details; playDurationMs starts at zero and playedAt at the
 * time the object is created.
 */
package com.example.data.db

data class RecentPlayEntity(
    val songId: String,
    val title: String,
    val artist: String,
    val album: String,
    val albumArtUri: String,
    val durationMs: Long,
    val audioUrl: String,
    val playDurationMs: Long = 0,
    val playedAt: Long = System.currentTimeMillis()
)
