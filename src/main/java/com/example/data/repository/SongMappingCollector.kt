package com.example.data.repository

import com.example.data.db.FavoriteEntity
import com.example.model.MusicSource
import com.example.model.Song
import com.example.ui.components.getFallbackArtworkUri

import kotlinx.coroutines.flow.FlowCollector

internal class SongMappingCollector(
  private val downstream: FlowCollector<List<Song>>
) : FlowCollector<List<FavoriteEntity>> {
  override suspend fun emit(value: List<FavoriteEntity>) {
    val mapped = value.map { entity ->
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
