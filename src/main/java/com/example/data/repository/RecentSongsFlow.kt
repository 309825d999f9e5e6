/*
 * Converts each emitted list of recent-play rows into LOCAL songs, gives songs with blank artwork
 * a generated fallback, removes repeated songs, and emits one cleaned list for each upstream list.
 */
package com.example.data.repository

import com.example.data.db.RecentPlayEntity
import com.example.model.MusicSource
import com.example.model.Song
import com.example.ui.components.getFallbackArtworkUri

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentSongsFlow(
    private val upstream: Flow<List<RecentPlayEntity>>
) : Flow<List<Song>> {
    override suspend fun collect(collector: FlowCollector<List<Song>>) {
        upstream.collect { rows ->
            val list = rows.map { row ->
                Song(
                    id = row.songId,
                    title = row.title,
                    artist = row.artist,
                    album = row.album,
                    durationMs = row.durationMs,
                    streamUrl = row.audioUrl,
                    artworkUrl = row.albumArtUri.ifBlank {
                        // The fallback seed is built from the title, artist and id.
                        getFallbackArtworkUri("${row.title}_${row.artist}_${row.songId}")
                    },
                    source = MusicSource.LOCAL,
                    path = row.audioUrl
                )
            }
            // Identity is path, stream URL or id; if all are blank, title, artist and duration in seconds.
            val deduplicated = list.distinctBy {
                // Blank checks run before trimming and lowercasing, so "/Music/A.mp3" and "
                // /music/a.mp3" produce the same key.
                val identity = it.path.ifBlank { it.streamUrl.ifBlank { it.id } }.trim().lowercase()
                // Example: 215400 ms and 215999 ms both become 215 seconds, so rows with the same
                // title and artist merge.
                if (identity.isBlank()) {
                    val name = it.title.trim().lowercase()
                    val artist = it.artist.trim().lowercase()
                    "${name}_${artist}_${it.durationMs / 1000}"
                } else {
                    identity
                }
            }
            // distinctBy keeps the first row for each key in upstream order, so earlier rows win.
            collector.emit(deduplicated)
        }
    }
}
