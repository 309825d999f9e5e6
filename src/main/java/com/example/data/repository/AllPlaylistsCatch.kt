package com.example.data.repository

import com.example.model.Playlist

/**
 * Helper to emit an empty list when the playlists flow fails.
 */
internal suspend fun kotlinx.coroutines.flow.FlowCollector<List<Playlist>>.emitEmptyAllPlaylists(
    e: Throwable
) {
    // The throwable is ignored, so a failure looks the same as having no playlists.
    emit(emptyList())
}
