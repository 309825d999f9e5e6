package com.example.player

import android.content.Context
import android.os.Looper
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.example.model.Song
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/** Writes a silent mono 16-bit 8 kHz WAV file of the given length. */
internal fun writeWav(file: File, seconds: Int): File {
    val dataBytes = 8000 * 2 * seconds
    val wav = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + dataBytes).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(dataBytes)
    return file.apply { parentFile?.mkdirs(); writeBytes(wav.array()) }
}

/** A song over such a file in the cache dir. */
internal fun wavSong(context: Context, id: String, seconds: Int): Song {
    val file = writeWav(File(context.cacheDir, "$id.wav"), seconds)
    return Song(id, "Song $id", "Tester", durationMs = seconds * 1000L, path = file.path)
}

/**
 * Runs app time (the main looper, with the player's own thread kept in step) for up to [maxMs], or
 * until [done] holds; returns whether it does. ExoPlayer's loader thread runs on real time, so app
 * time runs at real speed while the player is buffering and faster once it plays.
 */
internal fun runPlayer(context: Context, maxMs: Long, done: () -> Boolean = { false }): Boolean {
    val exo = (PlaybackManager.getSharedPlayer(context) as ForwardingPlayer).wrappedPlayer as ExoPlayer
    var elapsed = 0L
    while (elapsed < maxMs && !done()) {
        val buffering = exo.playbackState == Player.STATE_BUFFERING
        val stepMs = if (buffering) 10L else 20L
        shadowOf(Looper.getMainLooper()).idleFor(stepMs, TimeUnit.MILLISECONDS)
        shadowOf(exo.playbackLooper).idle()
        Thread.sleep(if (buffering) 10L else 2L)
        elapsed += stepMs
    }
    return done()
}

/**
 * Releases the process-wide shared player, if any, and forgets it, so that a test builds its own:
 * one kept from an earlier test would carry that test's managers as listeners and the times of a
 * clock that Robolectric sets back for each test. (One built by an earlier test fails to release,
 * as its receivers went with that test's application; it is dropped all the same.)
 */
internal fun stopPlayer(context: Context) {
    val field = PlaybackManager::class.java.getDeclaredField("sharedPlayer").apply { isAccessible = true }
    runCatching { (field.get(null) as Player?)?.release() }
    field.set(null, null)
    context.cacheDir.deleteRecursively()
}
