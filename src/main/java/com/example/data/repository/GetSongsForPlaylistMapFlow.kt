package com.example.data.repository

import com.example.data.db.PlaylistSongCrossRef
import com.example.model.Song

/**
 * Maps a flow of playlist cross-references to a flow of Song objects.
 */
public class GetSongsForPlaylistMapFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<List<PlaylistSongCrossRef>>
) : kotlinx.coroutines.flow.Flow<List<Song>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<Song>>) {
        // Every collect call starts a new upstream collection, and each list is mapped in the
        // collector's coroutine.
        upstream.collect(GetSongsForPlaylistMapCollector(collector))
    }
}
