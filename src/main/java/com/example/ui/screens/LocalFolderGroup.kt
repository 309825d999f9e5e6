package com.example.ui.screens

import com.example.model.Song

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
