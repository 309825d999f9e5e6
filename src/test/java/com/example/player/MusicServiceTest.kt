/*
 * Checks that a media3 MediaController connected to MusicService moves the PlaybackManager's
 * queue. The test builds the service with Robolectric and takes its binder for the session
 * interface. It registers that binder for the service's component, so binding from the controller
 * reaches this instance. Once the controller connects, three 5-second songs are loaded through a
 * PlaybackManager, and the next and previous commands are checked against its currentSong.
 * runPlayer steps the player until its condition holds or the time budget runs out, and returns
 * whether the condition held.
 */
package com.example.player

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionToken
import androidx.test.core.app.ApplicationProvider
import com.example.stubs.audio.PacedAudioTrack
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PacedAudioTrack::class], instrumentedPackages = ["androidx.media3"])
class MusicServiceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun controllerNextAndPreviousMoveTheManagersQueue() {
        // Clears any shared player left by an earlier test, so this one starts without a loaded
        // queue.
        stopPlayer(context)
        val service = Robolectric.buildService(MusicService::class.java).create()
        val component = ComponentName(context, MusicService::class.java)
        // MediaSessionService.SERVICE_INTERFACE is the action a controller binds with, so the
        // binder returned is the one a controller would get.
        val binder = service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(context as Application).setComponentNameAndServiceForBindService(component, binder)

        val manager = PlaybackManager(context)
        val songs = listOf("a", "b", "c").map { wavSong(context, it, 5) }
        val future = MediaController.Builder(context, SessionToken(context, component)).buildAsync()
        // buildAsync completes only while the player thread runs, so the wait goes through
        // runPlayer and not a blocking get.
        assertTrue(runPlayer(context, 5_000) { future.isDone })
        val controller = future.get()
        // Loading a song after the controller connected changes the player's own commands.
        manager.playSong(songs[0], songs)
        assertTrue(runPlayer(context, 20_000) { controller.isPlaying && controller.mediaMetadata.title == "Song a" })

        controller.seekToNext()
        assertTrue(runPlayer(context, 2_000) { manager.currentSong.value == songs[1] })
        // From b, two previous commands end on c: the first goes back to a and the second wraps
        // past the queue's start.
        controller.seekToPrevious()
        controller.seekToPrevious()
        assertTrue(runPlayer(context, 2_000) { manager.currentSong.value == songs[2] })

        // Controller, then service, then the shared player are released in that order, so nothing
        // stays bound for the next test.
        controller.release()
        service.destroy()
        stopPlayer(context)
    }
}
