package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.model.AppLanguage
import com.example.model.Playlist
import com.example.model.Song
import com.example.ui.i18n.StringResources

/**
 * Library tab: songs, favorites, playlists and folders, one tab each, and the create-playlist
 * action. Tapping a folder opens a sheet of its songs; a song tapped there plays and closes it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(
    allSongs: List<Song>,
    favorites: List<Song>,
    playlists: List<Playlist>,
    recentHistory: List<Song>,
    currentActiveSong: Song?,
    onSongPlayTap: (Song) -> Unit,
    onFavoriteToggle: (Song) -> Unit,
    onSongLongPress: (Song) -> Unit,
    onCreatePlaylistTap: () -> Unit,
    onPlaylistSelected: (Playlist) -> Unit
) {
    var selectedSection by rememberSaveable { mutableIntStateOf(0) }
    val selectedFolderForDetail = remember { mutableStateOf<LocalFolderGroup?>(null) }
    val songs = allSongs.withFavorites(favorites)
    val folders = groupSongsByFolder(songs)
    val sections = listOf(
        "songs" to StringResources.get(StringResources.TRACKS, AppLanguage.ENGLISH),
        "favorites" to StringResources.get(StringResources.FAVORITES, AppLanguage.ENGLISH),
        "playlists" to StringResources.get(StringResources.PLAYLISTS, AppLanguage.ENGLISH),
        "folders" to "Folders"
    )

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = StringResources.get(StringResources.NAV_LIBRARY, AppLanguage.ENGLISH),
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = onCreatePlaylistTap, modifier = Modifier.testTag("create_playlist_button")) {
                Icon(Icons.Filled.Add, contentDescription = StringResources.get(StringResources.CREATE_PLAYLIST, AppLanguage.ENGLISH))
            }
        }
        TabRow(selectedTabIndex = selectedSection) {
            sections.forEachIndexed { index, (key, label) ->
                Tab(
                    selected = selectedSection == index,
                    onClick = { selectedSection = index },
                    text = { Text(label, maxLines = 1) },
                    modifier = Modifier.testTag("library_tab_$key")
                )
            }
        }
        LazyColumn(modifier = Modifier.fillMaxSize().testTag("library_list")) {
            when (selectedSection) {
                0, 1 -> {
                    val shown = if (selectedSection == 0) songs else favorites
                    if (shown.isEmpty()) {
                        item { EmptyText(if (selectedSection == 0) "No songs yet" else "No favorites yet") }
                    }
                    items(shown, key = { it.id }) { song ->
                        ListSongRow(song, currentActiveSong, onSongPlayTap, onFavoriteToggle, onSongLongPress)
                    }
                }
                2 -> {
                    if (playlists.isEmpty()) {
                        item { EmptyText("No playlists yet. Tap + to create one.") }
                    }
                    items(playlists, key = { it.id }) { playlist ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onPlaylistSelected(playlist) }
                                .testTag("playlist_${playlist.id}")
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                Icons.AutoMirrored.Filled.QueueMusic,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.size(40.dp)
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Column {
                                Text(playlist.name, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                                if (playlist.description.isNotBlank()) {
                                    Text(
                                        playlist.description,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                        }
                    }
                }
                else -> {
                    if (folders.isEmpty()) {
                        item { EmptyText("No folders yet") }
                    }
                    items(folders, key = { it.path }) { group ->
                        Column(
                            modifier = Modifier
                                .clickable { selectedFolderForDetail.value = group }
                                .testTag("folder_${group.name}")
                        ) {
                            FolderGroupRow(
                                group = group,
                                themePrimary = MaterialTheme.colorScheme.primary,
                                onSongClick = onSongPlayTap
                            )
                        }
                    }
                }
            }
            item { Spacer(modifier = Modifier.height(96.dp)) }
        }
    }

    selectedFolderForDetail.value?.let { group ->
        ModalBottomSheet(onDismissRequest = { selectedFolderForDetail.value = null }) {
            Text(
                text = group.name,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
            // The group was captured when tapped; the current grouping of that folder is shown,
            // so hearts and deletions follow.
            val shownGroup = folders.find { it.path == group.path } ?: group
            LazyColumn(modifier = Modifier.testTag("folder_sheet")) {
                items(shownGroup.songs, key = { it.id }) { song ->
                    SongRow(
                        song = song,
                        isActive = song.id == currentActiveSong?.id,
                        onSongClick = SheetSongClick(onSongPlayTap, song, selectedFolderForDetail),
                        onFavoriteClick = SheetSongFavorite(onFavoriteToggle, song),
                        onOptionsClick = SheetSongOptions(onSongLongPress, song)
                    )
                }
                item { Spacer(modifier = Modifier.height(32.dp)) }
            }
        }
    }
}
