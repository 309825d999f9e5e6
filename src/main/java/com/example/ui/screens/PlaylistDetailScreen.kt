package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.model.Playlist
import com.example.model.Song

/**
 * One playlist's own songs, in the order the call site hands them in. A song still in the library
 * is shown as the library has it (its path, its tags); one no longer there as stored with the
 * playlist.
 */
@Composable
fun PlaylistDetailScreen(
    playlist: Playlist,
    allSongs: List<Song>,
    playlistSongs: List<Song>,
    currentActiveSong: Song?,
    onSongPlayTap: (Song) -> Unit,
    onFavoriteToggle: (Song) -> Unit,
    onSongLongPress: (Song) -> Unit,
    onNavigateBack: () -> Unit
) {
    val songs = playlistSongs.map { stored -> allSongs.find { it.id == stored.id } ?: stored }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onNavigateBack, modifier = Modifier.testTag("playlist_back")) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Column {
                Text(playlist.name, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
                Text(
                    text = listOf(playlist.description, "${songs.size} tracks").filter { it.isNotBlank() }.joinToString(" • "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        if (songs.isEmpty()) {
            EmptyText("This playlist is empty. Long press a song to add it.")
        }
        LazyColumn(modifier = Modifier.fillMaxSize().testTag("playlist_songs")) {
            items(songs) { song ->
                ListSongRow(song, currentActiveSong, onSongPlayTap, onFavoriteToggle, onSongLongPress)
            }
            item { Spacer(modifier = Modifier.height(96.dp)) }
        }
    }
}
