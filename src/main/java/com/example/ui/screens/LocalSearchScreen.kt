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
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.model.AppLanguage
import com.example.model.Song
import com.example.ui.i18n.StringResources

/**
 * The songs whose title, artist or album contains the query, ignoring case; a blank query keeps
 * them all.
 */
internal fun filterSongs(songs: List<Song>, query: String): List<Song> {
    val q = query.trim()
    if (q.isEmpty()) return songs
    return songs.filter {
        it.title.contains(q, ignoreCase = true) ||
            it.artist.contains(q, ignoreCase = true) ||
            it.album.contains(q, ignoreCase = true)
    }
}

/**
 * Explore tab: a search field over the local library and the rescan action.
 */
@Composable
fun LocalSearchScreen(
    allSongs: List<Song>,
    currentActiveSong: Song?,
    onSongPlayTap: (Song) -> Unit,
    onFavoriteToggle: (Song) -> Unit,
    onSongLongPress: (Song) -> Unit,
    onScanLocalMusic: () -> Unit
) {
    var query by rememberSaveable { mutableStateOf("") }
    val results = filterSongs(allSongs, query)

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                placeholder = { Text(StringResources.get(StringResources.SEARCH_PLACEHOLDER, AppLanguage.ENGLISH)) },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.weight(1f).testTag("search_field")
            )
            IconButton(onClick = onScanLocalMusic, modifier = Modifier.testTag("scan_button")) {
                Icon(Icons.Filled.Refresh, contentDescription = "Scan local music")
            }
        }
        if (results.isEmpty()) {
            EmptyText(if (allSongs.isEmpty()) "No songs found. Tap scan to look for music." else "No matching songs")
        }
        LazyColumn(modifier = Modifier.fillMaxSize().testTag("search_results")) {
            items(results, key = { it.id }) { song ->
                ListSongRow(song, currentActiveSong, onSongPlayTap, onFavoriteToggle, onSongLongPress)
            }
            item { Spacer(modifier = Modifier.height(96.dp)) }
        }
    }
}
