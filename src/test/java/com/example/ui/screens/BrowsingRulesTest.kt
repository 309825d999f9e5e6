package com.example.ui.screens

import com.example.model.MusicSource
import com.example.model.Song
import org.junit.Assert.assertEquals
import org.junit.Test

class BrowsingRulesTest {
    private val songs = listOf(
        Song("1", "First Light", "Alpha Band", album = "Dawn", durationMs = 90_000, path = "/m/Rock/a.wav"),
        Song("2", "Night Walk", "Blue Trio", album = "Late", durationMs = 60_000, path = "/m/Jazz/b.wav"),
        Song("3", "Second Wind", "Alpha Band", album = "Dawn", durationMs = 45_000, path = "/m/Rock/c.wav"),
        Song("4", "Radio Hit", "Streamer", source = MusicSource.ONLINE, path = "/m/Rock/d.wav")
    )

    // The search filter: title, artist or album, any case; blank keeps all; no match keeps none.
    @Test
    fun searchMatchesTitleArtistOrAlbumIgnoringCase() {
        fun ids(query: String) = filterSongs(songs, query).map { it.id }
        assertEquals(listOf("1", "3"), ids("alpha BAND"))
        assertEquals(listOf("2"), ids("WALK"))
        assertEquals(listOf("2"), ids("late"))
        assertEquals(listOf("1", "2", "3", "4"), ids(" "))
        assertEquals(emptyList<String>(), ids("zzz"))
    }

    // The folder grouping: local songs by parent directory, named after it, sorted by name, with
    // the group's total duration.
    @Test
    fun groupsLocalSongsByDirectory() {
        val groups = groupSongsByFolder(songs)
        assertEquals(listOf("Jazz", "Rock"), groups.map { it.name })
        assertEquals(listOf("1", "3"), groups[1].songs.map { it.id })
        assertEquals("/m/Rock", groups[1].path)
        assertEquals(135_000L, groups[1].totalDurationMs)
        assertEquals("2 min", formatDurationMin(groups[1].totalDurationMs))
    }
}
