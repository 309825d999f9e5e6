/*
 * Draws the collapsed player purely from what the caller passes in: the song, whether it is
 * playing, and the position and duration. The bar holds no state of its own. Each control forwards
 * to a callback, and the display changes only when the caller recomposes it with new values. The
 * progress fraction is computed inside a lambda, so it is recalculated whenever the indicator
 * reads it.
 */
package com.example.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.model.Song
import com.example.ui.screens.FavoriteHeart
import com.example.ui.screens.SongTitleLines

/**
 * The compact player above the navigation bar: artwork, title and artist, a progress line, and
 * play/pause, next and heart buttons. A tap anywhere else on the bar expands the full player.
 */
@Composable
fun MiniPlayerBar(
    song: Song,
    isPlaying: Boolean,
    progressMs: Long,
    durationMs: Long,
    onTogglePlayPause: () -> Unit,
    onSkipNext: () -> Unit,
    onToggleFavorite: (Song) -> Unit,
    onExpand: () -> Unit
) {
    Surface(
        color = MaterialTheme.colorScheme.surfaceVariant,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onExpand)
            .testTag("mini_player")
    ) {
        // The control row sits above a full-width progress line. For example, progressMs 90000
        // with durationMs 180000 gives 0.5, and a position past the end, such as 200000, is
        // clamped to 1.
        Column {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The fixed 44dp artwork and the weighted title column let the titles take
                // whatever width the fixed-size controls leave, so long titles shrink instead of
                // pushing the buttons off the bar.
                SongArtworkImage(song = song, modifier = Modifier.size(44.dp), shape = RoundedCornerShape(8.dp))
                Spacer(Modifier.width(12.dp))
                SongTitleLines(
                    title = song.title,
                    subtitle = song.artist,
                    titleStyle = MaterialTheme.typography.bodyMedium,
                    subtitleStyle = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f)
                )
                // The heart gets the whole song and its own test tag, so it can be told apart from
                // the favorite row in the song sheet.
                FavoriteHeart(song, onToggleFavorite, tag = "mini_favorite")
                // The icon and its content description both follow isPlaying, so accessibility
                // services announce the action a tap will perform.
                IconButton(onClick = onTogglePlayPause, modifier = Modifier.testTag("mini_play_pause")) {
                    Icon(
                        imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                        contentDescription = if (isPlaying) "Pause" else "Play"
                    )
                }
                // Next only calls onSkipNext; which song comes next is decided by the caller.
                IconButton(onClick = onSkipNext, modifier = Modifier.testTag("mini_next")) {
                    Icon(imageVector = Icons.Filled.SkipNext, contentDescription = "Next")
                }
            }
            // An unknown (zero) duration shows an empty line rather than dividing by zero.
            LinearProgressIndicator(
                progress = { if (durationMs > 0) (progressMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f },
                modifier = Modifier.fillMaxWidth().testTag("mini_progress")
            )
        }
    }
}
