// A stand-in for the device's audio output, used by the start and tests. Robolectric's own AudioTrack
// takes every byte at once and reports it as played, so a song would play to its end in a few
// milliseconds; this one plays PCM at the track's sample rate on Robolectric's clock and takes no more
// than its buffer holds. Register it with ExoPlayer's package instrumented, so that ExoPlayer times
// positions on the same clock: @Config(shadows = [PacedAudioTrack::class],
// instrumentedPackages = ["androidx.media3"]).
package com.example.stubs.audio

import android.media.AudioTrack
import android.os.SystemClock
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @field:RealObject
    private lateinit var track: AudioTrack

    private var started = false
    private var writtenFrames = 0L
    private var playedFrames = 0L
    private var lastMs = -1L

    /**
     * Moves the play head by the time passed while playing (or draining after stop). Robolectric
     * sets its clock back for each test, while a track may live on in the shared player.
     */
    private fun advance() {
        val now = SystemClock.uptimeMillis()
        if (started && lastMs in 0..now && track.playState != AudioTrack.PLAYSTATE_PAUSED) {
            playedFrames = minOf(writtenFrames, playedFrames + (now - lastMs) * track.sampleRate / 1000)
        }
        lastMs = now
    }

    private fun accept(sizeInBytes: Int, write: (Int) -> Int): Int {
        advance()
        val frameSize = track.format.frameSizeInBytes
        val freeFrames = native_get_buffer_size_frames() - (writtenFrames - playedFrames)
        val bytes = minOf(sizeInBytes.toLong(), freeFrames * frameSize).toInt() / frameSize * frameSize
        if (bytes <= 0) return 0
        val written = write(bytes)
        if (written > 0) writtenFrames += written / frameSize
        return written
    }

    @Implementation
    override fun native_write_byte(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, format: Int, isBlocking: Boolean): Int =
        accept(sizeInBytes) { super.native_write_byte(audioData, offsetInBytes, it, format, isBlocking) }

    @Implementation(minSdk = 29)
    override fun native_write_native_bytes(audioData: ByteBuffer, positionInBytes: Int, sizeInBytes: Int, format: Int, blocking: Boolean): Int =
        accept(sizeInBytes) { super.native_write_native_bytes(audioData, positionInBytes, it, format, blocking) }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        advance()
        return playedFrames.toInt()
    }

    @Implementation
    override fun play() {
        advance()
        super.play()
        started = true
    }

    @Implementation
    override fun flush() {
        super.flush()
        writtenFrames = 0
        playedFrames = 0
    }
}
