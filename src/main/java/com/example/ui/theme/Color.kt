/*
 * Declares fixed Compose colors as top-level values: eight palettes that each give the same six
 * roles (background, surface, surface variant, primary, secondary, border), then three text
 * colors. Each value is a 32-bit ARGB literal passed to Color, so the first two hex digits are
 * alpha, and FF means fully opaque.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * In every palette, background, surface and surface variant get lighter in that order, as here
 * from 0D0C0A to 161512 to 22201B.
 */
val GoldBackground = Color(0xFF0D0C0A)
val GoldSurface = Color(0xFF161512)
val GoldSurfaceVariant = Color(0xFF22201B)
val GoldPrimary = Color(0xFFFFC107)
val GoldSecondary = Color(0xFFFFD700)
val GoldBorder = Color(0xFF38321F)

val PurpleBackground = Color(0xFF0F0B18)
val PurpleSurface = Color(0xFF181226)
val PurpleSurfaceVariant = Color(0xFF251A3A)
val PurplePrimary = Color(0xFFC084FC)
val PurpleSecondary = Color(0xFFE879F9)
val PurpleBorder = Color(0xFF3B255E)

val CyanBackground = Color(0xFF081219)
val CyanSurface = Color(0xFF0F1E28)
val CyanSurfaceVariant = Color(0xFF182D3B)
val CyanPrimary = Color(0xFF38BDF8)
val CyanSecondary = Color(0xFF22D3EE)
val CyanBorder = Color(0xFF1E465A)

val EmeraldBackground = Color(0xFF07140E)
val EmeraldSurface = Color(0xFF0F221A)
val EmeraldSurfaceVariant = Color(0xFF173327)
val EmeraldPrimary = Color(0xFF34D399)
val EmeraldSecondary = Color(0xFF10B981)
val EmeraldBorder = Color(0xFF1C4D38)

val OceanBackground = Color(0xFF08101E)
val OceanSurface = Color(0xFF101A2C)
val OceanSurfaceVariant = Color(0xFF1A2840)
val OceanPrimary = Color(0xFF60A5FA)
val OceanSecondary = Color(0xFF3B82F6)
val OceanBorder = Color(0xFF233B61)

val CrimsonBackground = Color(0xFF16090D)
val CrimsonSurface = Color(0xFF221016)
val CrimsonSurfaceVariant = Color(0xFF331721)
val CrimsonPrimary = Color(0xFFF87171)
val CrimsonSecondary = Color(0xFFEF4444)
val CrimsonBorder = Color(0xFF521C2A)

val RoseBackground = Color(0xFF160B12)
val RoseSurface = Color(0xFF23121D)
val RoseSurfaceVariant = Color(0xFF341A2B)
val RosePrimary = Color(0xFFF472B6)
val RoseSecondary = Color(0xFFEC4899)
val RoseBorder = Color(0xFF532242)

/**
 * The AMOLED background is opaque pure black, and its primary is plain white.
 */
val AmoledBackground = Color(0xFF000000)
val AmoledSurface = Color(0xFF121212)
val AmoledSurfaceVariant = Color(0xFF1E1E1E)
val AmoledPrimary = Color(0xFFFFFFFF)
val AmoledSecondary = Color(0xFFE2E8F0)
val AmoledBorder = Color(0xFF2D2D2D)

val TextPrimaryDark = Color(0xFFFFFFFF)
/**
 * Alpha B3 is 179 of 255, about 70% opacity, so what lies beneath shows through this white.
 */
val TextSecondaryDark = Color(0xB3FFFFFF)
val TextMutedDark = Color(0xFF8E8E93)
