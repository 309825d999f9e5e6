package com.example.data.repository

import com.example.model.Song

/**
 * Songs that stand for one track: the representative kept, the duplicates that may be removed.
 */
data class DuplicateGroup(
    val representative: Song,
    val duplicates: List<Song>,
    val reason: String
) {
    val primarySong: Song get() = representative
}
