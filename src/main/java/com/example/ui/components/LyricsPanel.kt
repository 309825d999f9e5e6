/*
 * Renders one LyricState against the playback position and reports user actions through two
 * callbacks: onLoadLyrics for a refetch, and onFetchLyrics with the typed title and artist for a
 * manual search. The panel stores no lyrics itself. On each recomposition it works out the current
 * line from progressMs, and an effect scrolls the list to that line. The search text is local
 * state, so it is not cleared when the lyric state or the song changes while the panel stays on
 * screen.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.model.LyricState

/**
 * Shows the lyricState of the playing song: synced lines with the current line highlighted and
 * kept in view, plain lines (their spread timestamps keep them scrolling with the position), the
 * instrumental line, no lyrics or an error. The refresh button refetches the song's lyrics and the
 * title/artist fields search for other lyrics.
 */
@Composable
fun LyricsPanel(
    lyricState: LyricState,
    progressMs: Long,
    onLoadLyrics: () -> Unit,
    onFetchLyrics: (String, String) -> Unit,
    modifier: Modifier = Modifier
) {
    var searchTitle by remember { mutableStateOf("") }
    var searchArtist by remember { mutableStateOf("") }

    Column(modifier = modifier.fillMaxWidth().testTag("lyrics_panel")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Lyrics", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // Only Success carries the matched title, artist and source, so the other states
                // show just the heading.
                if (lyricState is LyricState.Success) {
                    Text(
                        "${lyricState.matchedTitle} · ${lyricState.matchedArtist} · ${lyricState.source}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            // Refresh ignores the search fields; the caller reloads lyrics for the song that is
            // playing.
            IconButton(onClick = onLoadLyrics, modifier = Modifier.testTag("lyrics_refresh")) {
                Icon(Icons.Default.Refresh, contentDescription = "Refresh lyrics")
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = searchTitle,
                onValueChange = { searchTitle = it },
                label = { Text("Title") },
                singleLine = true,
                modifier = Modifier.weight(1f).testTag("lyrics_search_title")
            )
            Spacer(modifier = Modifier.width(8.dp))
            OutlinedTextField(
                value = searchArtist,
                onValueChange = { searchArtist = it },
                label = { Text("Artist") },
                singleLine = true,
                modifier = Modifier.weight(1f).testTag("lyrics_search_artist")
            )
            // The typed values are passed as they are, untrimmed and possibly empty; this panel
            // does no checking before the search.
            IconButton(
                onClick = { onFetchLyrics(searchTitle, searchArtist) },
                modifier = Modifier.testTag("lyrics_search_button")
            ) {
                Icon(Icons.Default.Search, contentDescription = "Search lyrics")
            }
        }

        // The height cap makes a long lyric list scroll inside the panel instead of stretching the
        // screen, and the minimum keeps a fixed area for the spinner and the messages.
        Box(
            modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp, max = 320.dp).padding(vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            // Loading replaces the list entirely, so a refetch discards the old scroll position
            // along with the old lines.
            when (lyricState) {
                is LyricState.Idle -> LyricsMessage("Lyrics show here when a song plays")
                is LyricState.NoLyrics -> LyricsMessage("No lyrics found for this song")
                is LyricState.Loading -> CircularProgressIndicator()
                is LyricState.Error -> LyricsMessage(lyricState.message, isError = true)
                is LyricState.Success -> {
                    // Example: with timestamps 0, 5000 and 9000 and progressMs 7000, currentIndex
                    // is 1. If the first line is at 1200 and progressMs is 500, the result is -1,
                    // so no line is highlighted and no scroll takes place.
                    val lines = lyricState.lines
                    // The current line is the last one whose time has been reached.
                    val currentIndex = lines.indexOfLast { it.timestampMs <= progressMs }
                    // This list state is remembered inside the Success branch, so leaving Success
                    // drops it and the next set of lines starts at the top.
                    val listState = rememberLazyListState()
                    // Keyed on the index and the lines, the effect reruns only when the current
                    // line moves or new lyrics arrive, not on every progress tick. A key change
                    // cancels any scroll that is still running.
                    LaunchedEffect(currentIndex, lines) {
                        if (currentIndex >= 0) listState.animateScrollToItem(currentIndex)
                    }
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Unsynced lyrics still get a currentIndex and still scroll, but isCurrent
                        // is false for each of their lines, so none of them is emphasised.
                        itemsIndexed(lines) { index, line ->
                            val isCurrent = lyricState.isSynced && index == currentIndex
                            // Each line is tagged with its index. Only the emphasised line also
                            // gets lyrics_current_line, so at most one node carries that tag.
                            Box(modifier = Modifier.fillMaxWidth().testTag("lyrics_line_$index")) {
                                Text(
                                    text = line.text,
                                    style = if (isCurrent) MaterialTheme.typography.titleLarge else MaterialTheme.typography.bodyLarge,
                                    fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                                    color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier.fillMaxWidth()
                                        .then(if (isCurrent) Modifier.testTag("lyrics_current_line") else Modifier)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared text for the states that show no list; isError switches to the theme's error colour, and
 * within this file only LyricState.Error sets it.
 */
@Composable
private fun LyricsMessage(text: String, isError: Boolean = false) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodyMedium,
        color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center
    )
}
