package com.example.data.repository

import com.example.model.Song

/**
 * Helper to emit an empty list when fetching playlist songs fails.
 */
internal suspend fun kotlinx.coroutines.flow.FlowCollector<List<Song>>.emitEmptyPlaylistSongs(
    e: Throwable
) {
    // The throwable is ignored, so a failure looks like the playlist has no songs.
    emit(emptyList())
}
