/*
 * Renders one duplicate group: a header with the primary song's title and a duplicate-count badge,
 * its artist and duration, then one row per duplicate with a delete button. The class holds the
 * group and the delete callback. Content is an extension on ColumnScope, so it can only be called
 * inside a Column. Each delete button passes its own row's song to that callback.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Badge
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.repository.DuplicateGroup
import com.example.model.Song

internal class DuplicateGroupContent(
    private val group: DuplicateGroup,
    private val onDeleteSong: (Song) -> Unit
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = group.primarySong.title,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // The badge shows duplicates.size, so an empty list shows 0.
                Badge(containerColor = MaterialTheme.colorScheme.primary) {
                    Text(text = group.duplicates.size.toString())
                }
            }

            // Duration is given in seconds only, so 125000 ms shows as 125s.
            Text(
                text = "Artist: ${group.primarySong.artist} • Duration: ${group.primarySong.durationMs / 1000}s",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )

            Divider()

            Text(
                text = "Duplicates to Clean:",
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )

            // One row per duplicate, in list order; an empty list leaves just the heading above.
            group.duplicates.forEach { dupe ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the text all width the button does not need, so the button
                    // stays at the row's end while maxLines keeps long paths to one line.
                    Column(modifier = Modifier.weight(1f)) {
                        // Songs without a local path are shown by their stream URL
                        Text(
                            text = dupe.path.ifBlank { dupe.streamUrl },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp,
                            maxLines = 1
                        )
                    }
                    // Keyed on both callback and song, the lambda is reused across recompositions
                    // and rebuilt when either changes, so a click deletes this row's current song.
                    val deleteSongAction = remember(onDeleteSong, dupe) {
                        { onDeleteSong(dupe) }
                    }
                    // The song id in the tag lets tests find one row's button; songs sharing an id
                    // share a tag.
                    IconButton(
                        onClick = deleteSongAction,
                        modifier = Modifier.testTag("duplicate_remove_${dupe.id}")
                    ) {
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Delete"
                        )
                    }
                }
            }
        }
    }
}
