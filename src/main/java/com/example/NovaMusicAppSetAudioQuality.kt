/*
 * Hands the chosen audio quality to the settings repository to store.
 */
package com.example

import com.example.data.repository.SettingsRepository
import com.example.model.AudioQuality

private suspend fun novaMusicAppSetAudioQuality(repository: SettingsRepository, quality: AudioQuality) {
    repository.setAudioQuality(quality)
}
