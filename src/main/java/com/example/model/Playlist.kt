/*
 * Holds playlist metadata; createdAt defaults to the current time in milliseconds at construction,
 * and copy() keeps the existing value.
 */
package com.example.model

data class Playlist(
    val id: String,
    val title: String,
    val description: String = "",
    val artworkUrl: String = "",
    val songCount: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
) {
    // Property aliases
    val name: String get() = title
    val coverUrl: String get() = artworkUrl
}
