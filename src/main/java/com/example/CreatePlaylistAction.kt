/*
 * Passes a playlist name and description straight to the repository's createPlaylist.
 */
package com.example

import com.example.data.repository.MusicRepository

suspend fun createPlaylistAction(repository: MusicRepository, name: String, desc: String) {
    repository.createPlaylist(name, desc)
}
