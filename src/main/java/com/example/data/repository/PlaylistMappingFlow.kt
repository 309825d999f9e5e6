/*
 * Wraps an entity flow so that each collection subscribes to the source through a
 * PlaylistMappingCollector, which yields Playlist lists.
 */
package com.example.data.repository

import com.example.data.db.PlaylistEntity
import com.example.model.Playlist

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PlaylistMappingFlow(
  private val source: Flow<List<PlaylistEntity>>
) : Flow<List<Playlist>> {
  override suspend fun collect(collector: FlowCollector<List<Playlist>>) {
    source.collect(PlaylistMappingCollector(collector))
  }
}
