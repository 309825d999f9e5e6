package com.example.player

import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/**
 * Publishes the shared player in a MediaSession, so controllers (notification, lock screen, a
 * MediaController) drive it; their next/previous reach the active PlaybackManager's queue through
 * the shared player's ForwardingPlayer.
 */
class MusicService : MediaSessionService() {
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        mediaSession = MediaSession.Builder(this, PlaybackManager.getSharedPlayer(this)).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        // Only the session is released: the shared player belongs to PlaybackManager and outlives
        // the service.
        mediaSession?.release()
        mediaSession = null
        super.onDestroy()
    }
}
