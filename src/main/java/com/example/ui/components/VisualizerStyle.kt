package com.example.ui.components

/**
 * Each constant is handled by its own branch in VisualizerStudioCanvas.
 */
enum class VisualizerStyle {
    WAVE,       // Oscillating line
    BARS,       // Vertical equalizer bars
    SPECTRUM,   // Gradient-filled wave area
    CIRCULAR,   // Radial lines moving outward
    PARTICLES,  // Scattered translucent dots
    NEON,       // Pulsing ring with a halo
    MINIMAL,    // Few short pulsing dashes
    GLASS       // Translucent radial glow
}
