package com.example.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.unit.dp
import com.example.ui.components.AmbientBackground
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The full player's background (J11): its glowing orbs fade out smoothly on a tall screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "mdpi")
class AmbientBackgroundTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun orbsHaveNoEdgeWhereACanvasWideCircleWouldClipThem() {
        compose.mainClock.autoAdvance = false
        compose.setContent {
            Box(Modifier.size(100.dp, 300.dp)) {
                AmbientBackground(accentColor = Color.Red, secondaryColor = Color.Blue) {}
            }
        }
        compose.waitForIdle()
        val bitmap = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { compose.activity.window.decorView.draw(Canvas(bitmap)) }
        // A circle as wide as the canvas around its centre would end 50 px below it, at y = 200,
        // across the lower (blue) orb. The vignette and the red dots scale green and blue alike,
        // so green over blue tells how much of that orb shows.
        fun greenOverBlue(y: Int) = bitmap.getPixel(50, y).let { android.graphics.Color.green(it) / android.graphics.Color.blue(it).toFloat() }
        val inside = greenOverBlue(198)
        val outside = greenOverBlue(202)
        assertTrue("green over blue $inside above the edge, $outside below", kotlin.math.abs(inside - outside) < 0.05f)
    }
}
