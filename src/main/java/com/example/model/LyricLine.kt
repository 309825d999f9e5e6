/*
 * Holds one lyric line's text with its timestamp in milliseconds.
 */
package com.example.model

data class LyricLine(
    val timestampMs: Long,
    val text: String
)
