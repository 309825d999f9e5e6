/*
 * Draws one row for a local folder group: a tinted square holding a folder icon, then the group's
 * name above its track count and whole-minute length, then a trailing button. The text column
 * takes the width left over, which keeps the button at the row's end. The button hands the group's
 * first song to onSongClick. formatDurationMin turns the group's summed milliseconds into the
 * minute label.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.model.Song

@Composable
internal fun FolderGroupRow(
    group: LocalFolderGroup,
    themePrimary: Color,
    onSongClick: (Song) -> Unit
) {
    Row(
        modifier = Modifier
            .padding(14.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Accent colored folder square box
        Surface(
            modifier = Modifier.size(48.dp),
            shape = RoundedCornerShape(12.dp),
            color = themePrimary.copy(alpha = 0.15f),
            border = BorderStroke(1.dp, themePrimary.copy(alpha = 0.3f))
        ) {
            SolidFolderIcon(themePrimary)
        }

        Spacer(modifier = Modifier.width(14.dp))

        // weight(1f) gives this column all width not used by the square, spacer and button, so a
        // long name is cut short instead of pushing the button out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The name is kept to one line with an ellipsis; the count line below has no line
            // limit.
            Text(
                text = group.name,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Bold
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            

            Spacer(modifier = Modifier.height(2.dp))

            // Minutes are truncated, not rounded: 12 songs totalling 754_000 ms show "12 tracks •
            // 12 min", since 754_000 / 60_000 is 12.
            Text(
                text = "${group.songs.size} tracks • ${formatDurationMin(group.totalDurationMs)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // remember, keyed on group and onSongClick, keeps the same lambda across recompositions
        // until either key changes. For an empty group firstOrNull yields null, so a click does
        // nothing.
        IconButton(
            onClick = remember(group, onSongClick) { { group.songs.firstOrNull()?.let { onSongClick(it) } } }
        ) {
            // The same icon as the leading square, drawn at full themePrimary inside the button.
            SolidFolderIcon(themePrimary)
        }
    }
}

/**
 * Solid folder closed icon in compose.
 */
@Composable
private fun SolidFolderIcon(color: Color) {
    // The Box centers each child first, and the tab's offset then shifts it from that centered
    // position.
    Box(
        modifier = Modifier.size(32.dp),
        contentAlignment = Alignment.Center
    ) {
        // Main Folder body
        Surface(
            modifier = Modifier.size(30.dp, 24.dp),
            shape = RoundedCornerShape(4.dp),
            color = color
        ) {}
        
        // Folder tab tag at top
        Surface(
            modifier = Modifier
                .size(10.dp, 6.dp)
                .offset(x = (-8).dp, y = (-9).dp),
            shape = RoundedCornerShape(topStart = 2.dp, topEnd = 2.dp),
            color = color
        ) {}
    }
}

/**
 * Whole minutes of a duration, as in "12 min"; the seconds left over are dropped.
 */
internal fun formatDurationMin(durationMs: Long): String = "${durationMs / 60_000} min"
