/*
 * Exercises PlaybackManager against the shared player, with audio output paced by PacedAudioTrack.
 * It covers play and pause, track end under each repeat mode, errors for unplayable sources, queue
 * edits, skipping, shuffle and the sleep timer. setUp blocks binding to MusicService, stops any
 * shared player and creates a fresh manager, and tearDown stops the player again, so no test
 * inherits playback. songs writes WAV songs of the given length through wavSong. Queue, skip and
 * shuffle tests assert right after each call without running the player.
 */
package com.example.player

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.data.db.NovaDatabase
import com.example.data.repository.MusicRepository
import com.example.model.RepeatMode
import com.example.model.Song
import com.example.stubs.audio.PacedAudioTrack
import com.example.stubs.mediastore.FolderMediaStore
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PacedAudioTrack::class], instrumentedPackages = ["androidx.media3"])
class PlaybackManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Replaced in one test to check that a manager built after a release still plays.
     */
    private lateinit var manager: PlaybackManager

    @Before
    fun setUp() {
        // No session service here (MusicServiceTest binds it): the manager's controller just fails to connect.
        shadowOf(context as Application).declareComponentUnbindable(ComponentName(context, MusicService::class.java))
        stopPlayer(context)
        manager = PlaybackManager(context)
    }

    @After
    fun tearDown() {
        stopPlayer(context)
    }

    private fun songs(vararg ids: String, seconds: Int = 2) = ids.map { wavSong(context, it, seconds) }

    @Test
    fun playsAWavPausesResumesAdvancesAtTheEndAndRecordsThePlay() {
        val dao = NovaDatabase.getDatabase(context).musicDao()
        // Giving the manager a repository is what lets it record plays in the database that dao
        // reads below.
        manager.repository = MusicRepository(context, NovaDatabase.getDatabase(context))
        val (a, b) = songs("a", "b", seconds = 4)
        manager.playSong(a, listOf(a, b))
        assertTrue(runPlayer(context, 20_000) { manager.isPlaying.value })
        assertEquals(a, manager.currentSong.value)
        runPlayer(context, 1_500)
        val playedMs = manager.currentPosition.value
        // 1.5 s of running, with slack for start-up and pacing, so any position from 0.5 s to 2.5
        // s passes.
        assertTrue("position $playedMs", playedMs in 500..2_500)
        assertEquals(4_000L, manager.duration.value)

        manager.togglePlayPause()
        runPlayer(context, 1_000)
        assertFalse(manager.isPlaying.value)
        // While paused, a further second of running leaves the position exactly where it was.
        assertEquals(playedMs, manager.currentPosition.value)
        manager.togglePlayPause()
        assertTrue(runPlayer(context, 1_000) { manager.currentPosition.value > playedMs })

        // At the end of a track the next one in the queue plays.
        assertTrue(runPlayer(context, 10_000) { manager.currentSong.value == b && manager.isPlaying.value })
        manager.togglePlayPause()
        // Plays are recorded on the IO dispatcher, in real time.
        assertTrue(runPlayer(context, 60_000) { runBlocking { dao.getSongStat("b") } != null })
        assertEquals(1, runBlocking { dao.getSongStat("a") }?.playCount)
    }

    // Scanned songs play from their content:// URI through the MediaStore provider, whose file
    // descriptor is closed at a song's end (the JVM must open java.io for Android's close).
    @Test
    fun aScannedSongPlaysToItsEndThenTheNextOneWithRepeatOneItselfAgainWithRepeatOffStops() {
        val music = File(context.cacheDir, "music")
        // Two 11-second songs, so seeking to 10 500 ms leaves half a second before the end.
        listOf("One", "Two").forEach { writeWav(File(music, "Band - $it.wav"), 11) }
        FolderMediaStore.install(music)
        val repository = MusicRepository(context, NovaDatabase.getDatabase(context))
        // The destructuring relies on allSongs listing "One" before "Two".
        val (one, two) = runBlocking { repository.scanLocalMusic(); repository.allSongs.first() }
        manager.playSong(one, listOf(one, two))
        assertTrue(runPlayer(context, 20_000) { manager.isPlaying.value })
        manager.seekTo(10_500)
        assertTrue(runPlayer(context, 10_000) { manager.currentSong.value == two && manager.isPlaying.value })
        assertNull(manager.errorMessage.value)

        // With repeat one the song plays again from its start instead of moving on.
        repeat(2) { manager.cycleRepeatMode() }
        manager.seekTo(10_500)
        // Holds once the song changes or the position drops below 5 s; the next assertion shows it
        // was the restart of "Two".
        assertTrue(runPlayer(context, 10_000) { manager.currentSong.value != two || manager.currentPosition.value < 5_000 })
        assertEquals(two, manager.currentSong.value)
        assertTrue(runPlayer(context, 5_000) { manager.isPlaying.value })

        // With repeat off the queue's last song stops at its start instead of wrapping; play
        // starts it again.
        manager.cycleRepeatMode()
        manager.seekTo(10_500)
        // Here "Two" is the queue's last song, so reaching its end must leave it current, paused
        // near its start.
        assertTrue(runPlayer(context, 10_000) { manager.currentSong.value != two || (manager.currentPosition.value < 5_000 && !manager.isPlaying.value) })
        runPlayer(context, 500)
        assertEquals(two, manager.currentSong.value)
        assertFalse(manager.isPlaying.value)
        manager.togglePlayPause()
        assertTrue(runPlayer(context, 5_000) { manager.isPlaying.value })
    }

    @Test
    fun aManagerCreatedAfterAnotherIsReleasedPlays() {
        // A new manager after release must rebuild the shared player and not reuse a released one.
        manager.release()
        manager = PlaybackManager(context)
        val (a) = songs("a")
        manager.playSong(a)
        assertTrue(runPlayer(context, 20_000) { manager.isPlaying.value })
    }

    @Test
    fun missingFileAndEmptySourceReportErrors() {
        manager.playSong(Song("gone", "Gone", "Tester", path = File(context.cacheDir, "gone.wav").path))
        // Idling the main looper delivers the posted error before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Local file not found for 'Gone'", manager.errorMessage.value)
        assertNull(manager.currentSong.value)

        // A path of only a space counts as no source, giving a different message from a missing
        // file.
        manager.playSong(Song("blank", "Blank", "Tester", path = " "))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("No audio source available for 'Blank'", manager.errorMessage.value)
        assertNull(manager.currentSong.value)
        assertFalse(manager.isPlaying.value)
    }

    @Test
    fun queueEditsKeepTheirPositionsAndIgnoreOutOfRangeIndices() {
        val (a, b, c, d, e) = songs("a", "b", "c", "d", "e")
        // With nothing current, a queued song starts at once.
        manager.addToQueue(a)
        assertEquals(a, manager.currentSong.value)
        manager.playSong(a, listOf(a, b, c))
        // playNext inserts right after the current a, and addToQueue appends, giving a, d, b, c,
        // e.
        manager.playNext(d)
        manager.addToQueue(e)
        assertEquals(listOf(a, d, b, c, e), manager.queue.value)

        // With five items the valid indices are 0 to 4, so 5 and -1 in either call leave the queue
        // untouched.
        manager.removeFromQueue(5)
        manager.removeFromQueue(-1)
        manager.moveQueueItem(0, 5)
        manager.moveQueueItem(-1, 0)
        assertEquals(listOf(a, d, b, c, e), manager.queue.value)
        // Removing index 1 drops d (a, b, c, e); moving index 0 to 2 then gives b, c, a, e.
        manager.removeFromQueue(1)
        manager.moveQueueItem(0, 2)
        assertEquals(listOf(b, c, a, e), manager.queue.value)
        manager.clearQueue()
        // Clearing keeps only the current song.
        assertEquals(listOf(a), manager.queue.value)
    }

    @Test
    fun skipWrapsAroundAndRepeatCyclesOffAllOne() {
        val (a, b, c) = songs("a", "b", "c")
        manager.playSong(c, listOf(a, b, c))
        // c is last, so next wraps to a and previous from a wraps back to c.
        manager.skipNext()
        assertEquals(a, manager.currentSong.value)
        manager.skipPrevious()
        assertEquals(c, manager.currentSong.value)
        manager.skipPrevious()
        assertEquals(b, manager.currentSong.value)
        // Skipping changes only the current song, never the queue's order.
        assertEquals(listOf(a, b, c), manager.queue.value)

        assertEquals(RepeatMode.OFF, manager.repeatMode.value)
        val modes = List(3) { manager.cycleRepeatMode(); manager.repeatMode.value }
        assertEquals(listOf(RepeatMode.ALL, RepeatMode.ONE, RepeatMode.OFF), modes)
    }

    @Test
    fun shuffleNextPlaysAnotherSongOfTheQueueNotAlwaysTheFollowingOne() {
        val queue = songs("a", "b", "c", "d")
        manager.toggleShuffle()
        // Twenty trials from a: next never returns a and at least once is not b; the queue's order
        // stays as given.
        val picks = List(20) {
            manager.playSong(queue[0], queue)
            manager.skipNext()
            manager.currentSong.value
        }
        assertFalse(queue[0] in picks)
        assertTrue(picks.any { it != queue[1] })
        assertEquals(queue, manager.queue.value)
    }

    @Test
    fun sleepTimerCountsDownAndPausesStopsAtTrackEndAndZeroIsOff() {
        // A 70-second song, so a one-minute timer runs out before the track ends.
        val (long) = songs("long", seconds = 70)
        manager.playSong(long)
        assertTrue(runPlayer(context, 20_000) { manager.isPlaying.value })
        manager.setSleepTimer(1)
        assertEquals(1, manager.sleepTimerMinutes.value)
        // One minute is 60 000 ms remaining.
        assertEquals(60_000L, manager.sleepTimerRemainingMs.value)
        runPlayer(context, 58_000)
        // After 58 s the remaining time reads 1 to 3 s, and playback is still requested.
        assertTrue(manager.sleepTimerRemainingMs.value in 1_000..3_000)
        assertTrue(PlaybackManager.getSharedPlayer(context).playWhenReady)
        // playWhenReady is read from the shared player itself, since the timer's pause is applied
        // there.
        assertTrue(runPlayer(context, 3_000) { !PlaybackManager.getSharedPlayer(context).playWhenReady })
        assertEquals(0, manager.sleepTimerMinutes.value)
        assertEquals(0L, manager.sleepTimerRemainingMs.value)

        // Zero minutes, or a cancel, leaves no timer.
        manager.setSleepTimer(5)
        manager.setSleepTimer(0)
        assertEquals(0L, manager.sleepTimerRemainingMs.value)
        manager.setSleepTimer(5)
        manager.cancelSleepTimer()
        assertEquals(0, manager.sleepTimerMinutes.value)
        assertEquals(0L, manager.sleepTimerRemainingMs.value)

        // End of track: the song plays out, playback pauses there instead of moving on, and the
        // timer clears.
        val (first, second) = songs("first", "second")
        manager.setSleepTimer(0, stopAtTrackEnd = true)
        // End-of-track mode with zero minutes reports -1 as the remaining time.
        assertEquals(-1L, manager.sleepTimerRemainingMs.value)
        manager.playSong(first, listOf(first, second))
        assertTrue(runPlayer(context, 20_000) { manager.isPlaying.value })
        // The flag clears when the 2-second first song ends; a further second shows it stayed
        // current and paused.
        assertTrue(runPlayer(context, 10_000) { !manager.stopAtTrackEnd.value })
        runPlayer(context, 1_000)
        assertEquals(first, manager.currentSong.value)
        assertFalse(manager.isPlaying.value)
        assertEquals(0L, manager.sleepTimerRemainingMs.value)
    }
}
