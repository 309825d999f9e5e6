package com.example.data.repository

/**
 * Helper to emit an empty list of duplicate groups when the flow fails.
 */
internal suspend fun kotlinx.coroutines.flow.FlowCollector<List<DuplicateGroup>>.emitEmptyDuplicateGroups(
    e: Throwable
) {
    // The throwable is ignored, so a failure looks like having no duplicate groups.
    emit(emptyList())
}
