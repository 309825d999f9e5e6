/*
 * Emits one default ListeningInsights to the collector instead of the error.
 */
package com.example.data.repository

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun emitEmptyInsights(collector: FlowCollector<ListeningInsights>, e: Throwable) {
  collector.emit(ListeningInsights())
}
