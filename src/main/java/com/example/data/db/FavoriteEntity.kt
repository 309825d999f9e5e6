/*
 * Room entity for a favorite song, keyed by songId, so each song is stored at most once.
 */
package com.example.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Genre, year, format and isLocal have fixed defaults; addedAt is set to the time the object is
 * built.
 */
@Entity(tableName = "favorites")
data class FavoriteEntity(
    @PrimaryKey val songId: String,
    val title: String,
    val artist: String,
    val album: String,
    val albumArtUri: String,
    val durationMs: Long,
    val audioUrl: String,
    val genre: String = "Unknown",
    val year: String = "2024",
    val format: String = "MP3",
    val isLocal: Boolean = true,
    val addedAt: Long = System.currentTimeMillis()
)
