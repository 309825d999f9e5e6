/*
 * Wraps a favorites flow: collecting it collects the source through a SongMappingCollector, so
 * each entity list arrives as Songs.
 */
package com.example.data.repository

import com.example.data.db.FavoriteEntity
import com.example.model.Song

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SongMappingFlow(
  private val source: Flow<List<FavoriteEntity>>
) : Flow<List<Song>> {
  override suspend fun collect(collector: FlowCollector<List<Song>>) {
    source.collect(SongMappingCollector(collector))
  }
}
