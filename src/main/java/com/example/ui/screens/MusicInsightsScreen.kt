package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.repository.ListeningInsights
import com.example.model.Song

/**
 * The listening figures of combineListeningInsights: time, plays, saved songs, storage, daily
 * average, then the top artists, top albums and the genre histogram.
 */
@Composable
fun MusicInsightsScreen(
    insights: ListeningInsights,
    allSongs: List<Song>,
    onNavigateBack: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onNavigateBack, modifier = Modifier.testTag("insights_back")) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Column {
                Text(
                    text = "Listening Insights",
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
                )
                Text(
                    text = "${allSongs.size} songs in your library",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                InsightFigure("Listening time", formatListeningTime(insights.totalListeningTimeMs))
                InsightFigure("Plays", insights.totalPlaysCount.toString())
                InsightFigure("Saved songs", insights.totalSavedSongs.toString())
                InsightFigure("Storage used", String.format("%.1f MB", insights.estimatedStorageUsedBytes / 1_000_000.0))
                InsightFigure("Daily average", formatListeningTime(insights.dailyAverageMs))
            }
        }

        InsightRanking("Top artists", insights.topArtists, "plays")
        InsightRanking("Top albums", insights.topAlbums, "plays")
        InsightRanking("Genres", insights.genreHistogram, "songs")
    }
}

@Composable
private fun InsightFigure(label: String, value: String) {
    // Merged, so a screen reader reads the label with its value.
    Row(modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = true) {}) {
        Text(text = label, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f))
        Text(text = value, fontWeight = FontWeight.Bold)
    }
}

/**
 * One card of name/count pairs, each with a bar scaled to the largest count of the list.
 */
@Composable
private fun InsightRanking(title: String, entries: List<Pair<String, Int>>, unit: String) {
    val maxCount = entries.maxOfOrNull { it.second }?.coerceAtLeast(1) ?: 1
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(text = title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            entries.forEach { (name, count) ->
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.semantics(mergeDescendants = true) {}) {
                    Text(text = name, modifier = Modifier.weight(1f), maxLines = 1)
                    Text(text = "$count $unit")
                }
                LinearProgressIndicator(
                    progress = { count.toFloat() / maxCount },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * 4_820_000 ms gives "1h 20m"; under an hour only minutes show.
 */
private fun formatListeningTime(ms: Long): String {
    val totalMinutes = ms / 60_000
    val hours = totalMinutes / 60
    val minutes = totalMinutes % 60
    return if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m"
}
