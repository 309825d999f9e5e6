/*
 * Wraps a song and its play-queue callback as a no-argument click handler that hands over that
 * song.
 */
package com.example.ui.screens

import com.example.model.Song

internal class PlayQueueSongClick(
    private val onPlayQueueSong: (Song) -> Unit,
    private val song: Song,
) : Function0<Unit> {
    override fun invoke() {
        onPlayQueueSong(song)
    }
}
