/*
 * Passes the chosen language unchanged to the settings repository's setLanguage and suspends.
 */
package com.example

import com.example.data.repository.SettingsRepository
import com.example.model.AppLanguage

// 언어 설정
suspend fun setLanguage(repository: SettingsRepository, language: AppLanguage) {
    repository.setLanguage(language)
}
