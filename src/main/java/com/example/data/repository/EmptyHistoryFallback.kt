/*
 * Emits a single empty song list to the collector in place of the error.
 */
package com.example.data.repository

import com.example.model.Song

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun emitEmptyHistory(collector: FlowCollector<List<Song>>, e: Throwable) {
  collector.emit(emptyList())
}
