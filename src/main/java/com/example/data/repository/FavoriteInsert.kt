/*
 * Saves a song as a favorite by copying its fields into a FavoriteEntity and passing it to the
 * repository's dao.
 */
package com.example.data.repository

import com.example.data.db.FavoriteEntity
import com.example.model.Song

internal suspend fun MusicRepository.insertFavorite(song: Song) {
    // The last four arguments are positional constants that are the same for every song, so their
    // order must match FavoriteEntity's constructor parameters after audioUrl.
    dao.insertFavorite(
        FavoriteEntity(
            songId = song.id,
            title = song.title,
            artist = song.artist,
            album = song.album,
            albumArtUri = song.artworkUrl,
            durationMs = song.durationMs,
            audioUrl = song.streamUrl,
            "Offline",
            "2024",
            "MP3",
            true
        )
    )
}
