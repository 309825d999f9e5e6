/*
 * Hands the chosen download quality to the settings repository to store.
 */
package com.example

import com.example.data.repository.SettingsRepository
import com.example.model.AudioQuality

private suspend fun novaMusicAppSetDownloadQuality(repository: SettingsRepository, quality: AudioQuality) {
    repository.setDownloadQuality(quality)
}
