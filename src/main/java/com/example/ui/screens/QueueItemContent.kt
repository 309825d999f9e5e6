/*
 * Draws one play-queue row: the artwork, then a column with the title and artist, then a close
 * button. The caller supplies the row's position, whether it is the current song, the playback
 * state and a colour pair. Only the pair's first colour is used, and only to mark the current row.
 * Removal is reported by position rather than by song.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.model.Song
import com.example.ui.components.AnimatedEqualizerIcon
import com.example.ui.components.SongArtworkImage

/**
 * The index is passed to the removal callback and also forms the test tag, so it must match the
 * song's position in the list that the callback edits.
 */
@Composable
internal fun QueueItemContent(
    song: Song,
    onRemoveFromQueue: (Int) -> Unit,
    index: Int,
    isCurrent: Boolean,
    dynamicColors: Pair<Color, Color>,
    isPlaying: Boolean,
) {
    Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        SongArtworkImage(
            song = song,
            modifier = Modifier.size(44.dp),
            shape = RoundedCornerShape(8.dp)
        )
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the text column whatever width the artwork, spacer and button leave, so
        // long text is cut with an ellipsis instead of pushing the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the current row gets the equalizer icon, which is given isPlaying and
                // tinted with the first dynamic colour.
                if (isCurrent) {
                    AnimatedEqualizerIcon(isPlaying, Modifier.padding(end = 6.dp), color = dynamicColors.first)
                }
                Text(
                    text = song.title,
                    color = if (isCurrent) dynamicColors.first else Color.White,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
                )
            }
            Text(
                text = song.artist,
                color = Color.White.copy(alpha = 0.7f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The tag holds the index, so the fourth row's button is player_queue_remove_3 and tests
        // can target a single row.
        IconButton(
            onClick = { onRemoveFromQueue(index) },
            modifier = Modifier.testTag("player_queue_remove_$index")
        ) {
            Icon(imageVector = Icons.Default.Close, contentDescription = null)
        }
    }
}
