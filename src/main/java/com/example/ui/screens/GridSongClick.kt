/*
 * Binds a song to a click callback; invoke ignores its argument and passes that song.
 */
package com.example.ui.screens

import com.example.model.Song

internal class GridSongClick(
    private val onSongClick: (Song) -> Unit,
    private val song: Song,
) : (Song) -> Unit {
    override fun invoke(it: Song) {
        onSongClick(song)
    }
}
