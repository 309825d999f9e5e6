/*
 * Holds per-song play statistics; counters and rating start at zero, and lastPlayedAt starts at
 * creation time.
 */
package com.example.data.db

data class SongStatEntity(
    val songId: String,
    val playCount: Int = 0,
    val skipCount: Int = 0,
    val totalListenTimeMs: Long = 0,
    val rating: Int = 0,
    val lastPlayedAt: Long = System.currentTimeMillis()
)
