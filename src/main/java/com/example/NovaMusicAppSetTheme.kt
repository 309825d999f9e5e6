/*
 * Passes the chosen theme type to the settings repository.
 */
package com.example

import com.example.data.repository.SettingsRepository
import com.example.model.ThemeType

private suspend fun novaMusicAppSetTheme(repository: SettingsRepository, type: ThemeType) {
    repository.setTheme(type)
}
