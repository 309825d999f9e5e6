package com.example

import android.Manifest
import android.app.Application
import android.content.ComponentName
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.player.MusicService
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    // J1: the app starts on Home under the bottom bar with its four tabs and asks for audio access.
    @Test
    fun startsWithBottomBarAndAsksForAudio() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Robolectric cannot bind the media session service: the player's MediaController is refused.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MusicService::class.java))
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        listOf("nav_item_home", "nav_item_explore", "nav_item_library", "nav_item_settings").forEach {
            rule.onNodeWithTag(it).assertIsDisplayed()
        }
        scenario.onActivity {
            val asked = shadowOf(it).lastRequestedPermission?.requestedPermissions.orEmpty()
            assertTrue(Manifest.permission.READ_MEDIA_AUDIO in asked)
        }
        scenario.close()
    }
}
