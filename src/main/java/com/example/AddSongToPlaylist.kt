/*
 * Forwards only the playlist's id, not the whole playlist, together with the song to the
 * repository.
 */
package com.example

import com.example.data.repository.MusicRepository
import com.example.model.Playlist
import com.example.model.Song

suspend fun addSongToPlaylist(repository: MusicRepository, playlist: Playlist, song: Song) {
    repository.addSongToPlaylist(playlist.id, song)
}
