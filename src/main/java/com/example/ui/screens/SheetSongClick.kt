/*
 * Passes the bound song, not invoke's argument, to the click callback, and only then clears the
 * selected folder state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.model.Song

internal class SheetSongClick(
    private val onSongClick: (Song) -> Unit,
    private val song: Song,
    private val selectedFolderForDetail: MutableState<LocalFolderGroup?>,
) : (Song) -> Unit {
    override fun invoke(it: Song) {
        onSongClick(song)
        selectedFolderForDetail.value = null
    }
}
