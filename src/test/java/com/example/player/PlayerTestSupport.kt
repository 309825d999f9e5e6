package com.example.player

import android.content.Context
import android.os.Looper
import androidx.media3.common.ForwardingPlayer
import androidx.media3.exoplayer.ExoPlayer
import com.example.model.Song
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/** A song over a silent mono 16-bit 8 kHz WAV file of the given length, written to the cache dir. */
internal fun wavSong(context: Context, id: String, seconds: Int): Song {
    val dataBytes = 8000 * 2 * seconds
    val wav = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + dataBytes).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(dataBytes)
    val file = File(context.cacheDir, "$id.wav").apply { writeBytes(wav.array()) }
    return Song(id, "Song $id", "Tester", durationMs = seconds * 1000L, path = file.path)
}

/**
 * Runs app time (the main looper, with the player's own thread kept in step) for up to [maxMs], or
 * until [done] holds; returns whether it does. The short real sleeps let ExoPlayer's loader thread,
 * which runs on real time, keep up.
 */
internal fun runPlayer(context: Context, maxMs: Long, done: () -> Boolean = { false }): Boolean {
    val exo = (PlaybackManager.getSharedPlayer(context) as ForwardingPlayer).wrappedPlayer as ExoPlayer
    var elapsed = 0L
    while (elapsed < maxMs && !done()) {
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
        shadowOf(exo.playbackLooper).idle()
        Thread.sleep(2)
        elapsed += 20
    }
    return done()
}
