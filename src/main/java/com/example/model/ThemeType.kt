package com.example.model

/**
 * The app themes that NovaMusicTheme colours. AMOLED_BLACK is the default theme's name in the
 * settings and names the same theme as AMOLED_MONO.
 */
enum class ThemeType {
    LUXURY_GOLD,
    NEON_PURPLE,
    ELECTRIC_CYAN,
    EMERALD,
    OCEAN_BLUE,
    CRIMSON,
    ROSE_GOLD,
    AMOLED_MONO;

    companion object {
        val AMOLED_BLACK: ThemeType get() = AMOLED_MONO
    }
}
