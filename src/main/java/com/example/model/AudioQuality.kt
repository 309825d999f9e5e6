/*
 * Defines three audio quality tiers, each with a title and a bitrate text.
 */
package com.example.model

enum class AudioQuality(val title: String, val bitrate: String) {
    STANDARD_128KBPS("Standard Quality", "128 kbps AAC"),
    HIGH_320KBPS("High Quality", "320 kbps MP3/AAC"),
    LOSSLESS_FLAC("Lossless Audio", "1411 kbps FLAC / Hi-Res")
}
