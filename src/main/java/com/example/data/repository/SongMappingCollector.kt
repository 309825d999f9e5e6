package com.example.data.repository

import com.example.data.db.FavoriteEntity
import com.example.model.MusicSource
import com.example.model.Song
import com.example.ui.components.getFallbackArtworkUri

import kotlinx.coroutines.flow.FlowCollector

internal class SongMappingCollector<T>(
  private val downstream: FlowCollector<List<Song>>
) : FlowCollector<T> {
  @Suppress("UNCHECKED_CAST")
  override suspend fun emit(value: T) {
    // Each value must be a list of FavoriteEntity; any other element fails with ClassCastException
    // while mapping.
    val mapped = (value as List<FavoriteEntity>).map { entity ->
      // Blank artwork falls back to one generated from the song's identity
      val artwork = entity.albumArtUri.ifBlank {
        getFallbackArtworkUri(entity.title + "_" + entity.artist + "_" + entity.songId)
      }
      // Every favorite becomes a LOCAL song whose audioUrl doubles as path.
      Song(
        entity.songId,
        entity.title,
        entity.artist,
        entity.album,
        entity.durationMs,
        entity.audioUrl,
        artwork,
        source = MusicSource.LOCAL,
        isFavorite = true,
        path = entity.audioUrl
      )
    }
    downstream.emit(mapped)
  }
}
