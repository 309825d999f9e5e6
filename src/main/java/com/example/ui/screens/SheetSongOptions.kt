/*
 * Binds a song to an options callback; invoke ignores its argument and passes that song.
 */
package com.example.ui.screens

import com.example.model.Song

internal class SheetSongOptions(
    private val onOptionsClick: (Song) -> Unit,
    private val song: Song,
) : (Song) -> Unit {
    override fun invoke(it: Song) {
        onOptionsClick(song)
    }
}
