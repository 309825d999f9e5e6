package com.example.data.repository

import com.example.model.Song

/**
 * Offline duplicate file detection utility in Kotlin.
 * Groups tracks by local path or identical custom streamUrl in the provided list.
 */
internal suspend fun detectDuplicatesIn(
    songs: List<Song>
): List<DuplicateGroup> {
    val duplicates = mutableListOf<DuplicateGroup>()
    val groupedByPath = mutableMapOf<String, MutableList<Song>>()

    for (song in songs) {
        // A non-blank path takes precedence over streamUrl. The key is trimmed and lowercased, so
        // "A.mp3" and " a.mp3 " group together.
        val key = song.path.ifBlank { song.streamUrl }.trim().lowercase()
        if (key.isBlank()) {
            // No path or stream URL: fall back to title, artist and duration in seconds
            val nameKey = "${song.title.trim().lowercase()}_${song.artist.trim().lowercase()}_${song.durationMs / 1000}"
            groupedByPath.getOrPut(nameKey) { mutableListOf() }.add(song)
        } else {
            groupedByPath.getOrPut(key) { mutableListOf() }.add(song)
        }
    }

    // Only keys holding two or more songs become a group. The first song in input order is the
    // representative. An empty input gives an empty result.
    for (group in groupedByPath.values) {
        if (group.size > 1) {
            duplicates += DuplicateGroup(
                representative = group[0],
                duplicates = group.drop(1),
                reason = "Duplicate Local File / Path"
            )
        }
    }

    return duplicates
}
