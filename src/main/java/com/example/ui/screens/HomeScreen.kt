package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Equalizer
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.model.AppLanguage
import com.example.model.Song
import com.example.ui.components.SongArtworkImage
import com.example.ui.i18n.StringResources

/**
 * Home tab: greeting and hero, the quick tiles for the tools, then recently played, favorites
 * and all songs. The hero plays the song it is linked to (the first of the library).
 */
@Composable
fun HomeScreen(
    allSongs: List<Song>,
    recentHistory: List<Song>,
    favorites: List<Song>,
    currentActiveSong: Song?,
    onSongPlayTap: (Song) -> Unit,
    onFavoriteToggle: (Song) -> Unit,
    onSongLongPress: (Song) -> Unit,
    onEQOpen: () -> Unit,
    onInsightsOpen: () -> Unit,
    onDuplicateFinderOpen: () -> Unit
) {
    val songs = allSongs.withFavorites(favorites)
    val recent = recentHistory.withFavorites(favorites)
    val hero = FeaturedHeroItem(
        id = "hero_default",
        title = "Welcome to Nova Music",
        subtitle = "Your offline library, ready to play",
        imageUrl = "hero_default",
        tag = "FEATURED",
        songId = songs.firstOrNull()?.id ?: ""
    )
    val primary = MaterialTheme.colorScheme.primary
    val secondary = MaterialTheme.colorScheme.secondary
    val tertiary = MaterialTheme.colorScheme.tertiary
    val tiles = remember(primary, secondary, tertiary) {
        listOf(
            QuickFeatureTile("Equalizer", "10-band EQ", Icons.Filled.Equalizer, listOf(primary, secondary), "equalizer"),
            QuickFeatureTile("Insights", "Listening stats", Icons.Filled.Insights, listOf(secondary, tertiary), "insights"),
            QuickFeatureTile("Duplicates", "Find duplicates", Icons.Filled.ContentCopy, listOf(tertiary, primary), "duplicates")
        )
    }

    LazyColumn(modifier = Modifier.fillMaxSize().testTag("home_list")) {
        item {
            Text(
                text = StringResources.get(StringResources.GOOD_DAY, AppLanguage.ENGLISH),
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                modifier = Modifier.padding(16.dp)
            )
        }
        item {
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable { songs.find { it.id == hero.songId }?.let(onSongPlayTap) }
                    .testTag("home_hero")
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                SongArtworkImage(song = null, artworkUrl = hero.imageUrl, title = hero.title, modifier = Modifier.size(72.dp))
                Spacer(modifier = Modifier.width(12.dp))
                Column {
                    Text(text = hero.tag, color = primary, style = MaterialTheme.typography.labelSmall)
                    Text(text = hero.title, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                    Text(text = hero.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        item {
            Row(
                modifier = Modifier.padding(16.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                tiles.forEach { tile ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(16.dp))
                            .background(Brush.linearGradient(tile.gradientColors))
                            .clickable {
                                when (tile.actionType) {
                                    "equalizer" -> onEQOpen()
                                    "insights" -> onInsightsOpen()
                                    "duplicates" -> onDuplicateFinderOpen()
                                }
                            }
                            .testTag("home_tile_${tile.actionType}")
                            .padding(12.dp)
                    ) {
                        Icon(imageVector = tile.icon, contentDescription = null, tint = Color.White)
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(text = tile.title, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(text = tile.subtitle, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
        item { SectionHeader(StringResources.get(StringResources.RECENTLY_PLAYED, AppLanguage.ENGLISH)) }
        item {
            SongCardRow(recent, "recent", currentActiveSong, "No songs played yet", onSongPlayTap, onFavoriteToggle, onSongLongPress)
        }
        item { SectionHeader(StringResources.get(StringResources.FAVORITES, AppLanguage.ENGLISH)) }
        item {
            SongCardRow(favorites, "favorite", currentActiveSong, "No favorites yet", onSongPlayTap, onFavoriteToggle, onSongLongPress)
        }
        item { SectionHeader("All Songs") }
        if (songs.isEmpty()) {
            item { EmptyText("No songs found. Scan your device from Explore.") }
        }
        items(songs, key = { it.id }) { song ->
            ListSongRow(song, currentActiveSong, onSongPlayTap, onFavoriteToggle, onSongLongPress)
        }
        item { Spacer(modifier = Modifier.height(96.dp)) }
    }
}

@Composable
private fun SongCardRow(
    songs: List<Song>,
    tagPrefix: String,
    currentActiveSong: Song?,
    emptyText: String,
    onSongPlayTap: (Song) -> Unit,
    onFavoriteToggle: (Song) -> Unit,
    onSongLongPress: (Song) -> Unit
) {
    if (songs.isEmpty()) {
        EmptyText(emptyText)
    } else {
        LazyRow(contentPadding = PaddingValues(horizontal = 8.dp)) {
            items(songs) { song ->
                SongCard(
                    song = song,
                    isActive = song.id == currentActiveSong?.id,
                    tagPrefix = tagPrefix,
                    onSongClick = GridSongClick(onSongPlayTap, song),
                    onFavoriteClick = GridSongFavorite(onFavoriteToggle, song),
                    onOptionsClick = GridSongOptions(onSongLongPress, song)
                )
            }
        }
    }
}

@Composable
internal fun SectionHeader(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp)
    )
}

@Composable
internal fun EmptyText(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
