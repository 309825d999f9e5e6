package com.example.data.repository

import com.example.data.db.PlaylistEntity
import com.example.model.Playlist

import kotlinx.coroutines.flow.FlowCollector

internal class PlaylistMappingCollector<T>(
  private val downstream: FlowCollector<List<Playlist>>
) : FlowCollector<T> {
  @Suppress("UNCHECKED_CAST")
  override suspend fun emit(value: T) {
    // Values must be lists of PlaylistEntity. The last Playlist argument is always 0 here.
    val mapped = (value as List<PlaylistEntity>).map { entity ->
      Playlist(entity.id, entity.name, entity.description, entity.coverUrl, 0)
    }
    downstream.emit(mapped)
  }
}
