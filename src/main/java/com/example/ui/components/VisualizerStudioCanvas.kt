/*
 * Draws an animated, audio-style visualizer on a Compose Canvas, picking one of eight drawings
 * from the VisualizerStyle value, or a faint flat center line when isPlaying is false. One
 * infinite transition sweeps a phase from 0 to 360 degrees every 2500 ms, linearly, restarting at
 * 0. Every style turns that phase into radians and adds a per-element offset before taking sin or
 * cos, so neighboring elements move out of step. No audio samples are read, so all motion comes
 * from the phase alone, and all sizes come from the canvas's current width and height.
 */
package com.example.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.cos
import kotlin.math.sin

/**
 * The color default is read from the theme during composition, and fillMaxSize is appended to the
 * caller's modifier, so the canvas fills whatever space its parent offers.
 */
@Composable
fun VisualizerStudioCanvas(
    isPlaying: Boolean,
    style: VisualizerStyle,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary
) {
    // We use an infinite transition for organic waveform pulsing
    val infiniteTransition = rememberInfiniteTransition(label = "viz")
    
    // Oscillator phase in degrees driving every style
    val phase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(2500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "phase"
    )

    Canvas(
        modifier = modifier
            .fillMaxSize()
    ) {
        // These are the draw area's pixel sizes, read on every draw, so each style rescales when
        // the layout changes.
        val w = size.width
        val h = size.height
        val cx = w / 2f
        val cy = h / 2f

        if (isPlaying) {
            // For example, a phase of 90 degrees gives about 1.571 radians, where sin peaks at 1.
            val radPhase = Math.toRadians(phase.toDouble()).toFloat()
            when (style) {
                VisualizerStyle.WAVE -> {
                    // Sine curve across the full width
                    val path = Path()
                    path.moveTo(0f, cy)
                    // The curve has 40 segments through 41 points (i = 0 to 40), so the last point
                    // lands exactly at x = w.
                    val step = w / 40f
                    for (i in 0..40) {
                        val x = i * step
                        // The amplitude is 0.4 of cy, so the wave stays between 0.3h and 0.7h,
                        // centered vertically.
                        val y = sin(radPhase + i * 0.3f) * (cy * 0.4f) + cy
                        path.lineTo(x, y)
                    }
                    drawPath(
                        path = path,
                        color = color,
                        style = Stroke(width = 6f)
                    )
                }

                VisualizerStyle.BARS -> {
                    val barCount = 24
                    // Each bar takes its width plus a half-width gap, so 24 bars use 36 bar
                    // widths, which equals w. For example, w = 360 gives a bar width of 10 and a
                    // gap of 5, and the last bar spans 350 to 360.
                    val barWidth = w / (barCount * 1.5f)
                    val gap = barWidth * 0.5f
                    for (i in 0 until barCount) {
                        // Sin is mapped into 0 to 1 and scaled by 0.7h, so heights run from 0 to
                        // 0.7h. A bar can reach zero height at its trough.
                        val barHeight = (sin(radPhase + i * 0.5f) * 0.5f + 0.5f) * (h * 0.7f)
                        val x = i * (barWidth + gap) + gap
                        // Bars grow upward from the bottom edge, because the top is placed at h
                        // minus the height.
                        val y = h - barHeight
                        
                        drawRoundRect(
                            color = color,
                            topLeft = Offset(x, y),
                            size = Size(barWidth, barHeight),
                            cornerRadius = CornerRadius(4f, 4f)
                        )
                    }
                }

                VisualizerStyle.SPECTRUM -> {
                    // Filled area under a cosine curve, fading out downwards
                    val path = Path()
                    // The shape starts at the bottom-left, traces the curve, then drops to the
                    // bottom-right and closes. This gives a filled area rather than a line.
                    path.moveTo(0f, h)
                    val points = 30
                    val step = w / points
                    for (i in 0..points) {
                        val x = i * step
                        // Amplitude runs from 0 to 0.6h, measured up from the bottom edge.
                        val amplitude = (cos(radPhase + i * 0.4f) * 0.5f + 0.5f) * (h * 0.6f)
                        val y = h - amplitude
                        path.lineTo(x, y)
                    }
                    path.lineTo(w, h)
                    path.close()
                    // Brush.verticalGradient with no bounds runs over the draw area, from full
                    // color at the top to transparent at the bottom.
                    drawPath(
                        path = path,
                        brush = Brush.verticalGradient(
                            colors = listOf(color, Color.Transparent)
                        )
                    )
                }

                VisualizerStyle.CIRCULAR -> {
                    // Circular radial bursts spectrum analyzer
                    val radius = w.coerceAtMost(h) / 3f
                    val barCount = 32
                    val angleStep = (2.0 * Math.PI / barCount).toFloat()

                    for (i in 0 until barCount) {
                        // radPhase turns the whole ring once a cycle, so it lines up when the
                        // phase restarts, while each line pulses.
                        val angle = i * angleStep + radPhase
                        // The line length runs from 10 to 70 pixels beyond the ring, in fixed
                        // pixels and not scaled to the canvas.
                        val amp = (sin(radPhase + i * 0.7f) * 0.5f + 0.5f) * 60f + 10f

                        val startX = cx + cos(angle) * radius
                        val startY = cy + sin(angle) * radius
                        val endX = cx + cos(angle) * (radius + amp)
                        val endY = cy + sin(angle) * (radius + amp)

                        drawLine(
                            color = color,
                            start = Offset(startX, startY),
                            end = Offset(endX, endY),
                            strokeWidth = 5f
                        )
                    }
                }

                VisualizerStyle.PARTICLES -> {
                    // Translucent dots drifting over the canvas
                    val particleCount = 30
                    for (i in 0 until particleCount) {
                        // The x and y positions use different per-index rates (1.3 and 0.9), so
                        // each dot traces its own looping path. Centers cover 0 to w and 0 to h,
                        // so dots can be clipped at the edges.
                        val px = (sin(radPhase + i * 1.3f) * 0.5f + 0.5f) * w
                        val py = (cos(radPhase + i * 0.9f) * 0.5f + 0.5f) * h
                        // Dot radius runs from 4 to 16 pixels.
                        val pSize = (sin(radPhase + i) * 0.5f + 0.5f) * 12f + 4f
                        
                        drawCircle(
                            color = color.copy(alpha = 0.7f),
                            radius = pSize,
                            center = Offset(px, py)
                        )
                    }
                }

                VisualizerStyle.NEON -> {
                    // Pulsing ring with a soft halo behind it
                    val radius = w.coerceAtMost(h) / 4f
                    // Doubling radPhase makes the ring pulse twice per cycle, growing by 0 to 30
                    // pixels.
                    val pulse = (sin(radPhase * 2f) * 0.5f + 0.5f) * 30f

                    // The halo is drawn first and 20 pixels wider, so the stroked ring paints over
                    // it.
                    drawCircle(
                        color = color.copy(alpha = 0.3f),
                        radius = radius + pulse + 20f,
                        center = Offset(cx, cy)
                    )

                    drawCircle(
                        color = color,
                        radius = radius + pulse,
                        center = Offset(cx, cy),
                        style = Stroke(width = 8f)
                    )
                }

                VisualizerStyle.MINIMAL -> {
                    // A few short vertical dashes centered on the canvas
                    val barWidth = 8f
                    val gap = 12f
                    val count = 10
                    // With 10 dashes at a 20-pixel pitch, totalW is 200, so dash centers run from
                    // cx - 100 to cx + 80.
                    val totalW = count * (barWidth + gap)
                    val startX = cx - totalW / 2f
                    for (i in 0 until count) {
                        // Dash heights run from 10 to 60 pixels and are split evenly above and
                        // below cy.
                        val barH = (sin(i * 0.6f + radPhase) * 0.5f + 0.5f) * 50f + 10f
                        val x = startX + i * (barWidth + gap)

                        drawLine(
                            color = color,
                            start = Offset(x, cy - barH / 2f),
                            end = Offset(x, cy + barH / 2f),
                            strokeWidth = barWidth
                        )
                    }
                }

                // This style never reads radPhase, so it stays still while playing. Its radius is
                // half the width, whatever the height.
                VisualizerStyle.GLASS -> {
                    // Single translucent radial glow in the center
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                color.copy(alpha = 0.6f),
                                Color.Transparent
                            ),
                            center = Offset(cx, cy),
                            radius = w / 2f
                        ),
                        radius = w / 2f,
                        center = Offset(cx, cy)
                    )
                }
            }
        } else {
            // Draw a faint flat line when paused
            drawLine(
                color = color.copy(alpha = 0.3f),
                start = Offset(0f, cy),
                end = Offset(w, cy),
                strokeWidth = 2f
            )
        }
    }
}
