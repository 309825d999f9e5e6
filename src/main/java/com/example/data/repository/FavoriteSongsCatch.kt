package com.example.data.repository

import com.example.model.Song

/**
 * Helper to emit an empty list when the favorite songs flow fails.
 */
internal suspend fun kotlinx.coroutines.flow.FlowCollector<List<Song>>.emitEmptyFavoriteSongs(
    e: Throwable
) {
    // The throwable is ignored, so a failure looks like having no favorite songs.
    emit(emptyList())
}
