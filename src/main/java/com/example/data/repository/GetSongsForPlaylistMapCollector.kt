/*
 * Converts each batch of playlist cross-reference rows into Song objects and forwards it to the
 * wrapped collector, so every upstream emission produces exactly one downstream emission.
 */
package com.example.data.repository

import com.example.data.db.PlaylistSongCrossRef
import com.example.model.MusicSource
import com.example.model.Song

/**
 * Map PlaylistSongCrossRef entities to Domain Song objects and emit them.
 */
public class GetSongsForPlaylistMapCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<List<Song>>
) : kotlinx.coroutines.flow.FlowCollector<List<PlaylistSongCrossRef>> {
    override suspend fun emit(value: List<PlaylistSongCrossRef>) {
        // Order and size are kept, and an empty batch is still forwarded as an empty list; every
        // song is tagged LOCAL whatever the row holds.
        val songs = value.map { crossRef ->
            Song(
                id = crossRef.songId,
                title = crossRef.songTitle,
                artist = crossRef.artist,
                album = crossRef.album,
                durationMs = crossRef.durationMs,
                streamUrl = crossRef.audioUrl,
                artworkUrl = crossRef.albumArtUri,
                source = MusicSource.LOCAL,
            )
        }
        // Suspends until the downstream collector has handled the batch.
        downstream.emit(songs)
    }
}
