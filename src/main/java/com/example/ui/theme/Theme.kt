/*
 * Builds a dark Material 3 color scheme from the chosen ThemeType, colors the system bars to
 * match, and sets the layout direction from the chosen AppLanguage before handing the content to
 * MaterialTheme. Every theme goes through darkColorScheme, so roles not set in a branch keep
 * Material's dark defaults. The scheme is computed first because the system-bar side effect and
 * MaterialTheme both read it. Content composed inside sees the scheme, the shared Typography and
 * the language's direction.
 */
package com.example.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.view.WindowCompat
import com.example.model.AppLanguage
import com.example.model.ThemeType

/**
 * Callers that pass nothing get the gold scheme and left-to-right English layout.
 */
@Composable
fun NovaMusicTheme(
    themeType: ThemeType = ThemeType.LUXURY_GOLD,
    language: AppLanguage = AppLanguage.ENGLISH,
    content: @Composable () -> Unit
) {
    // The when has no else branch, so a new ThemeType entry needs its own branch here before this
    // expression compiles. Each branch differs only in its palette constants; text on background
    // and surfaces always uses the shared TextPrimaryDark and TextSecondaryDark.
    val colorScheme = when (themeType) {
        ThemeType.LUXURY_GOLD -> darkColorScheme(
            primary = GoldPrimary,
            onPrimary = Color.Black,
            secondary = GoldSecondary,
            onSecondary = Color.Black,
            background = GoldBackground,
            onBackground = TextPrimaryDark,
            surface = GoldSurface,
            onSurface = TextPrimaryDark,
            surfaceVariant = GoldSurfaceVariant,
            onSurfaceVariant = TextSecondaryDark,
            outline = GoldBorder
        )
        ThemeType.NEON_PURPLE -> darkColorScheme(
            primary = PurplePrimary,
            onPrimary = Color.Black,
            secondary = PurpleSecondary,
            onSecondary = Color.Black,
            background = PurpleBackground,
            onBackground = TextPrimaryDark,
            surface = PurpleSurface,
            onSurface = TextPrimaryDark,
            surfaceVariant = PurpleSurfaceVariant,
            onSurfaceVariant = TextSecondaryDark,
            outline = PurpleBorder
        )
        ThemeType.ELECTRIC_CYAN -> darkColorScheme(
            primary = CyanPrimary,
            onPrimary = Color.Black,
            secondary = CyanSecondary,
            onSecondary = Color.Black,
            background = CyanBackground,
            onBackground = TextPrimaryDark,
            surface = CyanSurface,
            onSurface = TextPrimaryDark,
            surfaceVariant = CyanSurfaceVariant,
            onSurfaceVariant = TextSecondaryDark,
            outline = CyanBorder
        )
        ThemeType.EMERALD -> darkColorScheme(
            primary = EmeraldPrimary,
            onPrimary = Color.Black,
            secondary = EmeraldSecondary,
            onSecondary = Color.Black,
            background = EmeraldBackground,
            onBackground = TextPrimaryDark,
            surface = EmeraldSurface,
            onSurface = TextPrimaryDark,
            surfaceVariant = EmeraldSurfaceVariant,
            onSurfaceVariant = TextSecondaryDark,
            outline = EmeraldBorder
        )
        ThemeType.OCEAN_BLUE -> darkColorScheme(
            primary = OceanPrimary,
            onPrimary = Color.Black,
            secondary = OceanSecondary,
            onSecondary = Color.Black,
            background = OceanBackground,
            onBackground = TextPrimaryDark,
            surface = OceanSurface,
            onSurface = TextPrimaryDark,
            surfaceVariant = OceanSurfaceVariant,
            onSurfaceVariant = TextSecondaryDark,
            outline = OceanBorder
        )
        // Crimson is the only palette with white text and icons on primary and secondary; every
        // other branch uses black there.
        ThemeType.CRIMSON -> darkColorScheme(
            primary = CrimsonPrimary,
            onPrimary = Color.White,
            secondary = CrimsonSecondary,
            onSecondary = Color.White,
            background = CrimsonBackground,
            onBackground = TextPrimaryDark,
            surface = CrimsonSurface,
            onSurface = TextPrimaryDark,
            surfaceVariant = CrimsonSurfaceVariant,
            onSurfaceVariant = TextSecondaryDark,
            outline = CrimsonBorder
        )
        ThemeType.ROSE_GOLD -> darkColorScheme(
            primary = RosePrimary,
            onPrimary = Color.Black,
            secondary = RoseSecondary,
            onSecondary = Color.Black,
            background = RoseBackground,
            onBackground = TextPrimaryDark,
            surface = RoseSurface,
            onSurface = TextPrimaryDark,
            surfaceVariant = RoseSurfaceVariant,
            onSurfaceVariant = TextSecondaryDark,
            outline = RoseBorder
        )
        // Like the rest, this branch sets background, surface and surfaceVariant separately, so
        // each can be tuned without touching the others.
        ThemeType.AMOLED_MONO -> darkColorScheme(
            primary = AmoledPrimary,
            onPrimary = Color.Black,
            secondary = AmoledSecondary,
            onSecondary = Color.Black,
            background = AmoledBackground,
            onBackground = TextPrimaryDark,
            surface = AmoledSurface,
            onSurface = TextPrimaryDark,
            surfaceVariant = AmoledSurfaceVariant,
            onSurfaceVariant = TextSecondaryDark,
            outline = AmoledBorder
        )
    }

    // The host view gives access to the Activity window for the system-bar calls below.
    val view = LocalView.current
    // In layout preview tools the view is in edit mode and has no real window, so the bar colors
    // are skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the bars pick up a new background
        // whenever themeType changes.
        SideEffect {
            val window = (view.context as Activity).window
            // Both bars use the scheme background, so they blend with the app's background.
            window.statusBarColor = colorScheme.background.toArgb()
            window.navigationBarColor = colorScheme.background.toArgb()
            // False asks for light status-bar icons, which stay readable on these dark
            // backgrounds.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    // Configure layout direction explicitly for RTL support
    val direction = if (language.isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr

    // The direction is provided outside MaterialTheme, so all themed content, including any
    // components MaterialTheme wraps, lays out right-to-left when language.isRtl is true.
    CompositionLocalProvider(LocalLayoutDirection provides direction) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}
