package com.example.ui.screens

import com.example.model.Song
import java.io.File

// =====================================================================
// Model: Local folder group
// =====================================================================

/** Groups local songs by their directory */
data class LocalFolderGroup(
    val name: String,
    val path: String,
    val songs: List<Song>,
    val totalDurationMs: Long
)

/**
 * One group per parent directory of the local songs' paths, named after that directory and
 * sorted by name; songs keep their order within a group.
 */
internal fun groupSongsByFolder(songs: List<Song>): List<LocalFolderGroup> =
    songs.filter { it.isLocal }
        .groupBy { File(it.path).parent ?: "" }
        .map { (dir, folderSongs) ->
            LocalFolderGroup(
                name = File(dir).name,
                path = dir,
                songs = folderSongs,
                totalDurationMs = folderSongs.sumOf { it.durationMs }
            )
        }
        .sortedBy { it.name.lowercase() }
