/*
 * Binds a song to a favorite callback; invoke ignores its argument and passes that song.
 */
package com.example.ui.screens

import com.example.model.Song

internal class ListSongFavorite(
    private val onFavoriteClick: (Song) -> Unit,
    private val song: Song,
) : (Song) -> Unit {
    override fun invoke(it: Song) {
        onFavoriteClick(song)
    }
}
