/*
 * Shows per-song actions in a modal sheet and can switch the same sheet to a tag editor. Each
 * action row is a SheetAction that only invokes a callback; the sheet never changes data or hides
 * itself, so the caller has to act on the callback or on onDismiss. A local editing flag swaps the
 * action list for SongTagsForm, whose Save passes an edited copy of the song to onInfo. The
 * playlist section adds one row for each entry in playlists.
 */
package com.example.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.model.Playlist
import com.example.model.Song

/**
 * The long-press sheet of one song. Each row hands its action to the caller, which closes the
 * sheet. Edit tags turns the sheet into a form for title, artist, album and genre, and Save hands
 * back the edited copy of the song. The Play and create-a-playlist rows show only when their
 * callbacks are given.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SongOptionBottomSheet(
    song: Song,
    playlists: List<Playlist>,
    onDismiss: () -> Unit,
    onToggleFavorite: () -> Unit,
    onPlayNext: () -> Unit,
    onAddToQueue: () -> Unit,
    onAddToPlaylist: (Playlist) -> Unit,
    onShare: () -> Unit,
    onNavigate: (String) -> Unit,
    onInfo: (Song) -> Unit,
    onDelete: (Song) -> Unit,
    onPlay: (() -> Unit)? = null,
    onCreatePlaylistAndAdd: (() -> Unit)? = null
) {
    // Keyed on song.id, so showing the sheet for a different song while it stays composed resets
    // it to the action list.
    var editing by remember(song.id) { mutableStateOf(false) }

    // skipPartiallyExpanded opens the sheet at full height, so the long action list and the form
    // never appear half open.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        // The body scrolls on its own because the playlist rows can push the content past the
        // screen height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 24.dp)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                SongArtworkImage(song = song, modifier = Modifier.size(56.dp))
                Spacer(modifier = Modifier.width(12.dp))
                Column {
                    Text(song.title, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                    Text(song.artist, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }

            // Nothing in the sheet sets editing back to false. The form stays until the sheet
            // leaves composition or the song id changes, and only the header remains above it.
            if (editing) {
                // onInfo doubles as the save callback here and receives the edited Song, not the
                // original.
                SongTagsForm(song = song, onSave = onInfo)
            } else {
                // An optional row is added only when its callback is given. For example, with
                // onPlay null the first row is the favorite toggle.
                onPlay?.let { SheetAction(Icons.Filled.PlayArrow, "Play", "sheet_play", onClick = it) }
                // The icon and label read isFavorite from the song that was passed in, so they
                // flip only after the caller supplies an updated Song.
                SheetAction(
                    icon = if (song.isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    label = if (song.isFavorite) "Remove from favorites" else "Add to favorites",
                    tag = "sheet_favorite",
                    onClick = onToggleFavorite
                )
                SheetAction(Icons.Filled.SkipNext, "Play next", "sheet_play_next", onClick = onPlayNext)
                SheetAction(Icons.AutoMirrored.Filled.QueueMusic, "Add to queue", "sheet_add_to_queue", onClick = onAddToQueue)
                // This row has no click handler; it is only a heading for the playlist rows below.
                Row(
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.AutoMirrored.Filled.PlaylistAdd, contentDescription = null)
                    Spacer(modifier = Modifier.width(20.dp))
                    Text("Add to playlist", style = MaterialTheme.typography.bodyLarge)
                }
                // Playlist rows have no icon. Their tags include the playlist id, so tests can
                // tell rows apart even when two playlists share a name.
                playlists.forEach { playlist ->
                    SheetAction(null, playlist.name, "sheet_add_to_playlist_${playlist.id}") { onAddToPlaylist(playlist) }
                }
                onCreatePlaylistAndAdd?.let { SheetAction(Icons.Filled.Add, "New playlist", "sheet_create_playlist", onClick = it) }
                SheetAction(Icons.Filled.Share, "Share", "sheet_share", onClick = onShare)
                // The fixed route string "explore" is passed to onNavigate; the song itself is not
                // included.
                SheetAction(Icons.Filled.Explore, "Go to Explore", "sheet_explore") { onNavigate("explore") }
                SheetAction(Icons.Filled.Edit, "Edit tags", "sheet_edit") { editing = true }
                // Like onInfo, Delete passes the song. The other actions take no argument and
                // leave the caller to know which song the sheet is for.
                SheetAction(
                    icon = Icons.Filled.Delete,
                    label = "Delete",
                    tag = "sheet_delete",
                    color = MaterialTheme.colorScheme.error
                ) { onDelete(song) }
            }
        }
    }
}

/**
 * The whole row is the tap target. clickable is applied before padding, so the padded area
 * responds to taps as well.
 */
@Composable
private fun SheetAction(
    icon: ImageVector?,
    label: String,
    tag: String,
    color: Color = MaterialTheme.colorScheme.onSurface,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .testTag(tag)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, tint = color)
        }
        // The 44dp gap equals the default 24dp icon width plus the 20dp spacer, so labels without
        // an icon line up with labels that have one.
        Spacer(modifier = Modifier.width(if (icon != null) 20.dp else 44.dp))
        Text(label, color = color, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * The four fields are seeded from song once and remembered without keys, so a later change to song
 * does not reset them. They start fresh only when the form re-enters composition, for example
 * after the caller's song.id key turns editing off.
 */
@Composable
private fun SongTagsForm(song: Song, onSave: (Song) -> Unit) {
    var title by remember { mutableStateOf(song.title) }
    var artist by remember { mutableStateOf(song.artist) }
    var album by remember { mutableStateOf(song.album) }
    var genre by remember { mutableStateOf(song.genre) }

    Column(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        OutlinedTextField(title, { title = it }, label = { Text("Title") }, singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("edit_title_field"))
        OutlinedTextField(artist, { artist = it }, label = { Text("Artist") }, singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("edit_artist_field"))
        OutlinedTextField(album, { album = it }, label = { Text("Album") }, singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("edit_album_field"))
        OutlinedTextField(genre, { genre = it }, label = { Text("Genre") }, singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("edit_genre_field"))
        Spacer(modifier = Modifier.height(4.dp))
        // Save copies the song with only these four fields replaced, keeping the id and all other
        // properties; the values are neither trimmed nor checked for blanks.
        Button(
            onClick = { onSave(song.copy(title = title, artist = artist, album = album, genre = genre)) },
            modifier = Modifier.fillMaxWidth().testTag("edit_save")
        ) {
            Text("Save")
        }
    }
}
