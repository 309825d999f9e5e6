/*
 * Forwards the given audio quality unchanged to the settings repository's setAudioQuality and
 * suspends.
 */
package com.example

import com.example.data.repository.SettingsRepository
import com.example.model.AudioQuality

// 오디오 품질 설정
suspend fun setAudioQuality(repository: SettingsRepository, quality: AudioQuality) {
    repository.setAudioQuality(quality)
}
