package com.example.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One scanned audio file; the tag fields the scan does not read start blank.
 */
@Entity(tableName = "local_audio_files")
data class LocalAudioEntity(
    @PrimaryKey val id: String,
    val title: String,
    val artist: String,
    val album: String,
    val durationMs: Long,
    val filePath: String,
    val contentUri: String,
    val artworkUri: String,
    val fileSize: Long,
    val mimeType: String,
    val genre: String = "",
    val composer: String = "",
    val year: String = "",
    val trackNumber: String = "",
    val discNumber: String = "",
    val comments: String = "",
    val lyrics: String = "",
    val bitRateKbps: Int = 0,
    val isHiRes: Boolean = false,
    val isLossless: Boolean = false,
    val dateAdded: Long
)
