package com.example.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A user playlist; its songs are the playlist_songs rows with this id.
 */
@Entity(tableName = "playlists")
data class PlaylistEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String,
    val coverUrl: String,
    val isSmart: Boolean = false,
    val smartType: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
