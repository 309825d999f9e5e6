/*
 * Draws songs for lists and horizontal sections. SongRow and SongCard share SongTitleLines for the
 * text and FavoriteHeart for the heart. A tap goes to onSongClick, a long press to onOptionsClick
 * and the heart to onFavoriteClick, each with the song. The heart and its description depend only
 * on song.isFavorite, so callers first run their lists through withFavorites to set that flag from
 * the favorites list. ListSongRow passes the library's callbacks on to SongRow and marks the row
 * active when its id matches the current song.
 */
package com.example.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.model.Song
import com.example.ui.components.SongArtworkImage

/**
 * Marks each song whose id is in favorites, so every list shows the same hearts whatever the
 * flow that built the song set.
 */
internal fun List<Song>.withFavorites(favorites: List<Song>): List<Song> {
    // The ids go into a set, so each lookup is a hash test and duplicate favorites collapse. With
    // an empty favorites list, every song comes back unmarked.
    val favoriteIds = favorites.map { it.id }.toSet()
    // Every song is copied with the flag recomputed, so a song whose stale flag says favorite, but
    // whose id is no longer listed, is reset to false.
    return map { it.copy(isFavorite = it.id in favoriteIds) }
}

/**
 * A song row of the library lists: tap plays, the heart toggles, long press opens the song's sheet.
 */
@Composable
internal fun ListSongRow(
    song: Song,
    currentActiveSong: Song?,
    onSongPlayTap: (Song) -> Unit,
    onFavoriteToggle: (Song) -> Unit,
    onSongLongPress: (Song) -> Unit
) {
    // Matching by id rather than by the whole Song means a copy with a different isFavorite flag
    // still counts as the playing song. A null current song leaves every row inactive.
    SongRow(
        song = song,
        isActive = song.id == currentActiveSong?.id,
        onSongClick = ListSongClick(onSongPlayTap, song),
        onFavoriteClick = ListSongFavorite(onFavoriteToggle, song),
        onOptionsClick = ListSongOptions(onSongLongPress, song)
    )
}

/**
 * One song in a list: artwork, title, artist and duration, and a heart. The playing song has its
 * title in the primary color and an equalizer mark.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SongRow(
    song: Song,
    isActive: Boolean,
    onSongClick: (Song) -> Unit,
    onFavoriteClick: (Song) -> Unit,
    onOptionsClick: (Song) -> Unit
) {
    // ToolScreensTest's song_row_ prefix matcher looks for the tag song_row_<id>. Padding placed
    // after combinedClickable keeps the padded edge inside the tap and long-press area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = { onSongClick(song) },
                onLongClick = { onOptionsClick(song) }
            )
            .testTag("song_row_${song.id}")
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SongArtworkImage(song = song, modifier = Modifier.size(48.dp))
        Spacer(modifier = Modifier.width(12.dp))
        // The weight gives the text the width left after the 48 dp artwork and the 12 dp gap,
        // which keeps the equalizer mark and the heart at the end. The subtitle reads the artist,
        // a bullet, then the formatted duration.
        SongTitleLines(
            title = song.title,
            subtitle = "${song.artist} • ${song.formattedDuration()}",
            titleStyle = MaterialTheme.typography.bodyLarge,
            subtitleStyle = MaterialTheme.typography.bodySmall,
            modifier = Modifier.weight(1f),
            titleColor = if (isActive) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
        )
        if (isActive) {
            Icon(
                imageVector = Icons.Filled.GraphicEq,
                contentDescription = "Now playing",
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.testTag("now_playing_${song.id}")
            )
        }
        // The IconButton takes its own taps, so pressing the heart goes to onFavoriteClick rather
        // than to the row's play click.
        FavoriteHeart(song, onFavoriteClick)
    }
}

/**
 * A song card for the horizontal sections: artwork over title and artist, with the heart.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SongCard(
    song: Song,
    isActive: Boolean,
    tagPrefix: String,
    onSongClick: (Song) -> Unit,
    onFavoriteClick: (Song) -> Unit,
    onOptionsClick: (Song) -> Unit
) {
    // A width of 140 dp minus 8 dp of padding on each side leaves 124 dp, the artwork size, so the
    // picture fills the card's inner width.
    Column(
        modifier = Modifier
            .width(140.dp)
            .combinedClickable(
                onClick = { onSongClick(song) },
                onLongClick = { onOptionsClick(song) }
            )
            .testTag("${tagPrefix}_${song.id}")
            .padding(8.dp)
    ) {
        SongArtworkImage(song = song, modifier = Modifier.size(124.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            SongTitleLines(
                title = song.title,
                subtitle = song.artist,
                titleStyle = MaterialTheme.typography.bodyMedium,
                subtitleStyle = MaterialTheme.typography.bodySmall,
                modifier = Modifier.weight(1f),
                titleColor = if (isActive) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
            )
            // The heart's tag carries the card's prefix, so the same song shown in two sections,
            // or also as a row, yields distinct tags instead of the default favorite_button_<id>.
            FavoriteHeart(song, onFavoriteClick, tag = "${tagPrefix}_favorite_${song.id}")
        }
    }
}

/**
 * A song's title in bold over a second line in the muted color, each kept to one line.
 */
@Composable
fun SongTitleLines(
    title: String,
    subtitle: String,
    titleStyle: TextStyle,
    subtitleStyle: TextStyle,
    modifier: Modifier = Modifier,
    titleColor: Color = Color.Unspecified
) {
    Column(modifier = modifier) {
        // Bold is layered onto the caller's style. The default Color.Unspecified leaves the color
        // to the style and theme, while SongRow and SongCard pass primary for the active song.
        Text(
            text = title,
            color = titleColor,
            style = titleStyle.copy(fontWeight = FontWeight.Bold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = subtitle,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = subtitleStyle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun FavoriteHeart(song: Song, onFavoriteClick: (Song) -> Unit, tag: String = "favorite_button_${song.id}") {
    IconButton(onClick = { onFavoriteClick(song) }, modifier = Modifier.testTag(tag)) {
        Icon(
            imageVector = if (song.isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            contentDescription = if (song.isFavorite) "Remove from favorites" else "Add to favorites",
            tint = if (song.isFavorite) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
