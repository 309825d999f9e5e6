/*
 * Enum constants identifying screen routes, from main tabs to playlist detail.
 */
package com.example

enum class ScreenRoute {
    MAIN_TABS,
    EQUALIZER,
    INSIGHTS,
    DUPLICATE_FINDER,
    SETTINGS,
    LEGAL,
    PLAYLIST_DETAIL
}
