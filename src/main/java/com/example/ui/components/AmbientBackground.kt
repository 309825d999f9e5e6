/*
 * Draws a full-screen animated backdrop under caller content: a tinted vertical gradient, two
 * drifting glow orbs, small dots and a dark vignette. Accent and secondary colors are smoothed by
 * color animations and tint every layer. One infinite transition supplies a pulse that scales
 * alphas and a phase from 0 to 2π that moves the orbs and dots. Both are read as State inside the
 * Canvas draw lambda, so each frame redraws the canvas without recomposing.
 */
package com.example.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.math.sin
import kotlin.random.Random

@Composable
fun AmbientBackground(
    modifier: Modifier = Modifier,
    accentColor: Color = MaterialTheme.colorScheme.primary,
    secondaryColor: Color = MaterialTheme.colorScheme.secondary,
    content: @Composable () -> Unit
) {
    // When accentColor changes, the gradient, first orb and dots fade to it over 1200 ms instead
    // of switching at once.
    val animatedAccent by animateColorAsState(
        targetValue = accentColor,
        animationSpec = tween(durationMillis = 1200, easing = FastOutSlowInEasing),
        label = "accent_anim"
    )
    val animatedSecondary by animateColorAsState(
        targetValue = secondaryColor,
        animationSpec = tween(durationMillis = 1200, easing = FastOutSlowInEasing),
        label = "secondary_anim"
    )

    // Ambient pulsing animation
    val infiniteTransition = rememberInfiniteTransition(label = "ambient_anim")
    // Runs from 0.35 to 0.85 over 4.5 s and back, a 9 s breath; Reverse keeps alpha continuous at
    // each end.
    val pulse = infiniteTransition.animateFloat(
        initialValue = 0.35f,
        targetValue = 0.85f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 4500, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse1"
    )

    // Swaying offset for radial centers
    val offset = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = (Math.PI * 2).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 14000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "offset"
    )

    // Random particles setup (generated once)
    val particles = remember {
        // Eighteen dots get x and y fractions in 0..1, radius 2..6 dp, speed 0.0001..0.0004 and
        // alpha 0.2..0.6; remember keeps this set across recompositions.
        List(18) {
            Particle(
                xPct = Random.nextFloat(),
                yPct = Random.nextFloat(),
                radius = 2f + Random.nextFloat() * 4f,
                speed = 0.0001f + Random.nextFloat() * 0.0003f,
                alpha = 0.2f + Random.nextFloat() * 0.4f
            )
        }
    }

    // Background base color
    val bgColor = MaterialTheme.colorScheme.background

    // The solid base is painted first and the gradient over it; its four stops are evenly spaced,
    // so the accent tint sits at the top, the secondary tint peaks two thirds down and the bottom
    // is plain base.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(bgColor)
            // A subtle vertical gradient tinted by the animated colors
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        animatedAccent.copy(alpha = 0.28f),
                        bgColor,
                        animatedSecondary.copy(alpha = 0.22f),
                        bgColor
                    )
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Layers paint in order: orbs, dots, then the vignette, which darkens everything beneath
        // it.
        Canvas(modifier = Modifier.fillMaxSize()) {
            val width = size.width
            val height = size.height

            // Orb 1: Dynamically moving primary orb
            val orb1X = width * (0.5f + 0.35f * sin(offset.value.toDouble()).toFloat())
            // Every term is a whole multiple of offset, so each returns to its starting value when
            // offset restarts at 0 and the orbs do not jump.
            val orb1Y = height * (0.25f + 0.15f * sin(offset.value * 2.0).toFloat())

            // Orb 2: Dynamically moving secondary orb
            val orb2X = width * (0.5f - 0.35f * sin(offset.value * 1.0).toFloat())
            // With sin in -1..1, orb1 spans x 0.15..0.85 and y 0.10..0.40 of the canvas while orb2
            // mirrors it, spanning y 0.60..0.90; orb2's inner alpha 0.4 × (1.2 − pulse) runs from
            // 0.34 at pulse 0.35 to 0.14 at 0.85, dimming as orb1 brightens.
            val orb2Y = height * (0.75f - 0.15f * sin(offset.value * 2.0).toFloat())

            // Draw primary glowing orb
            // Each orb paints the whole canvas, as the vignette does: its gradient is clear past its radius.
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(
                        animatedAccent.copy(alpha = 0.45f * pulse.value),
                        animatedAccent.copy(alpha = 0.15f * pulse.value),
                        Color.Transparent
                    ),
                    center = Offset(orb1X, orb1Y),
                    radius = width * 0.85f
                )
            )

            // Draw secondary glowing orb
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(
                        animatedSecondary.copy(alpha = 0.4f * (1.2f - pulse.value)),
                        animatedSecondary.copy(alpha = 0.12f),
                        Color.Transparent
                    ),
                    center = Offset(orb2X, orb2Y),
                    radius = width * 0.9f
                )
            )

            // Draw floating random particles
            particles.forEach { particle ->
                val rawY = particle.yPct - (offset.value * particle.speed)
                // Ensure particle mod positions stay normalized between 0 and 1
                val wrappedY = rawY % 1.0f
                // Kotlin's % keeps the dividend's sign, so negatives need the +1; yPct 0.001,
                // offset 6 and speed 0.0003 give rawY -0.0008, which becomes 0.9992, near the
                // bottom edge.
                val normalizedYPct = if (wrappedY < 0f) wrappedY + 1.0f else wrappedY
                
                val px = width * particle.xPct
                // Only the y fraction changes over time; a larger offset or speed moves the dot
                // upward.
                val py = height * normalizedYPct

                // The radius converts from dp at draw time, so dots keep their size across
                // densities; drawn alpha is the dot's alpha times pulse, e.g. 0.6 × 0.85 = 0.51.
                drawCircle(
                    color = animatedAccent.copy(alpha = particle.alpha * pulse.value),
                    radius = particle.radius.dp.toPx(),
                    center = Offset(px, py)
                )
            }

            // Draw dark mask radial to vignette and focus attention on center
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.Black.copy(alpha = 0.4f),
                        Color.Black.copy(alpha = 0.85f)
                    ),
                    center = Offset(width / 2f, height / 2f),
                    radius = width * 0.95f
                )
            )
        }

        // Composed after the Canvas in the Box, so caller content draws above every background
        // layer, aligned top start.
        content()
    }
}

/**
 * One floating dot: position as fractions of the canvas, radius in dp, drift speed and alpha.
 */
private data class Particle(
    val xPct: Float,
    val yPct: Float,
    val radius: Float,
    val speed: Float,
    val alpha: Float
)
