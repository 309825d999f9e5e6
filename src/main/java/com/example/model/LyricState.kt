/*
 * Models the states of lyric loading; only Success carries lines, a synced flag and the matched
 * source, title and artist.
 */
package com.example.model

sealed class LyricState {
    object Idle : LyricState()
    object Loading : LyricState()
    data class Success(
        val lines: List<LyricLine>,
        val isSynced: Boolean,
        val source: String,
        val matchedTitle: String,
        val matchedArtist: String
    ) : LyricState()
    data class Error(val message: String) : LyricState()
    object NoLyrics : LyricState()
}
