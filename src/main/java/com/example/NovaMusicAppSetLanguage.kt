/*
 * Passes the chosen app language to the settings repository.
 */
package com.example

import com.example.data.repository.SettingsRepository
import com.example.model.AppLanguage

private suspend fun novaMusicAppSetLanguage(repository: SettingsRepository, language: AppLanguage) {
    repository.setLanguage(language)
}
