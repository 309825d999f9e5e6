package com.example.data.repository

import com.example.data.db.PlaylistEntity
import com.example.ui.components.getFallbackArtworkUri

/**
 * Creates a new playlist in the database.
 * @return the newly generated playlist ID
 */
internal suspend fun MusicRepository.createPlaylistId(
    name: String,
    description: String
): String {
    // The id is "pl_" plus the current epoch milliseconds, for example pl_12345.
    val id = "pl_${System.currentTimeMillis()}"
    val playlist = PlaylistEntity(
        id = id,
        name = name,
        description = description,
        coverUrl = getFallbackArtworkUri("playlist_$id")
    )
    dao.insertPlaylist(playlist)
    return id
}
