/*
 * Turns each song list from upstream into duplicate groups and emits them, running
 * detectDuplicates on the whole list every time upstream emits.
 */
package com.example.data.repository

import com.example.model.Song

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DuplicateGroupsFlow(
    private val upstream: Flow<List<Song>>,
    private val repository: MusicRepository
) : Flow<List<DuplicateGroup>> {
    override suspend fun collect(collector: FlowCollector<List<DuplicateGroup>>) {
        upstream.collect { songs ->
            collector.emit(repository.detectDuplicates(songs))
        }
    }
}
