/*
 * Forwards the given quality unchanged to the settings repository's setDownloadQuality, suspending
 * until it returns.
 */
package com.example

import com.example.data.repository.SettingsRepository
import com.example.model.AudioQuality

// 다운로드 품질 설정
suspend fun setDownloadQuality(repository: SettingsRepository, quality: AudioQuality) {
    repository.setDownloadQuality(quality)
}
