/*
 * Maps each emitted list of playlist entities to Playlist models and forwards the mapped list
 * downstream, copying the id, name, description and cover URL.
 */
package com.example.data.repository

import com.example.data.db.PlaylistEntity
import com.example.model.Playlist

import kotlinx.coroutines.flow.FlowCollector

internal class PlaylistMappingCollector(
  private val downstream: FlowCollector<List<Playlist>>
) : FlowCollector<List<PlaylistEntity>> {
  override suspend fun emit(value: List<PlaylistEntity>) {
    // The last Playlist argument is always 0 here.
    val mapped = value.map { entity ->
      Playlist(entity.id, entity.name, entity.description, entity.coverUrl, 0)
    }
    downstream.emit(mapped)
  }
}
