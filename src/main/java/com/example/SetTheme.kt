/*
 * Suspends while the theme type goes unchanged to the settings repository's setTheme.
 */
package com.example

import com.example.data.repository.SettingsRepository
import com.example.model.ThemeType

// 테마 설정
suspend fun setTheme(repository: SettingsRepository, type: ThemeType) {
    repository.setTheme(type)
}
