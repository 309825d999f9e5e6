package com.example

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LibraryMusic
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.example.data.repository.MusicRepository
import com.example.model.AppLanguage
import com.example.model.Song
import com.example.player.PlaybackManager
import com.example.ui.i18n.StringResources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Mini player "next" action
private fun skipToNext(playbackManager: PlaybackManager) {
    playbackManager.skipNext()
}

// Song picked from the mini player; handled off the UI thread
private fun onSongSelected(scope: CoroutineScope, repository: MusicRepository, song: Song) {
    // The coroutine belongs to the caller's scope, so this returns before recordPlay finishes, and
    // cancelling that scope also cancels a pending recordPlay.
    scope.launch {
        repository.recordPlay(song)
    }
}

// Tapping the mini player opens the full player
private fun expandPlayer(isPlayerExpanded: MutableState<Boolean>) {
    // Writing the state recomposes every reader of isPlayerExpanded. Setting it while it is
    // already true changes nothing.
    isPlayerExpanded.value = true
}

// Bottom navigation bar items; the selected tab shows the filled icon, the others the outlined one
@Composable
private fun RowScope.NavigationBarContent(
    selectedTab: MutableIntState,
    currentLanguage: AppLanguage
) {
    // Tabs are indices 0 to 3: home, explore, library, settings. Both the selected flag and the
    // icon choice read the same intValue, so they always agree. A value outside 0 to 3 leaves no
    // item selected.
    NavigationBarItem(
        selected = selectedTab.intValue == 0,
        onClick = { selectedTab.intValue = 0 },
        icon = {
            Icon(
                imageVector = if (selectedTab.intValue == 0) Icons.Filled.Home else Icons.Outlined.Home,
                contentDescription = null
            )
        },
        label = { Text(StringResources.get("NAV_HOME", currentLanguage)) },
        modifier = Modifier.testTag("nav_item_home")
    )

    // The icon is decorative, since contentDescription is null. The localized label names the
    // item.
    NavigationBarItem(
        selected = selectedTab.intValue == 1,
        onClick = { selectedTab.intValue = 1 },
        icon = {
            Icon(
                imageVector = if (selectedTab.intValue == 1) Icons.Filled.Search else Icons.Outlined.Search,
                contentDescription = null
            )
        },
        label = { Text(StringResources.get("NAV_EXPLORE", currentLanguage)) },
        modifier = Modifier.testTag("nav_item_explore")
    )

    // Index 2 must stay unique. If two items shared it, both would show as selected.
    NavigationBarItem(
        selected = selectedTab.intValue == 2,
        onClick = { selectedTab.intValue = 2 },
        icon = {
            Icon(
                imageVector = if (selectedTab.intValue == 2) Icons.Filled.LibraryMusic else Icons.Outlined.LibraryMusic,
                contentDescription = null
            )
        },
        label = { Text(StringResources.get("NAV_LIBRARY", currentLanguage)) },
        modifier = Modifier.testTag("nav_item_library")
    )

    NavigationBarItem(
        selected = selectedTab.intValue == 3,
        onClick = { selectedTab.intValue = 3 },
        icon = {
            Icon(
                imageVector = if (selectedTab.intValue == 3) Icons.Filled.Settings else Icons.Outlined.Settings,
                contentDescription = null
            )
        },
        label = { Text(StringResources.get("NAV_SETTINGS", currentLanguage)) },
        modifier = Modifier.testTag("nav_item_settings")
    )
}
