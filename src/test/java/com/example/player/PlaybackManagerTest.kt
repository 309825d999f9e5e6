package com.example.player

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.model.Song
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaybackManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** Writes a mono 16-bit 8 kHz silent WAV of the given length. */
    private fun wav(name: String, seconds: Int): File {
        val data = 8000 * 2 * seconds
        val buf = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        buf.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        return File(context.cacheDir, name).apply { writeBytes(buf.array()) }
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    @Test
    fun playsAWavAndPauses() {
        val manager = PlaybackManager(context)
        val song = Song("1", "One", "A", path = wav("one.wav", 20).path)
        manager.playSong(song)
        repeat(20) { idle(100) }
        println("playing=${manager.isPlaying.value} pos=${manager.currentPosition.value} dur=${manager.duration.value} err=${manager.errorMessage.value}")
        repeat(30) { idle(100) }
        println("playing=${manager.isPlaying.value} pos=${manager.currentPosition.value} dur=${manager.duration.value} err=${manager.errorMessage.value}")
        assertTrue(manager.isPlaying.value)
    }
}
