package com.example.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/** Selectable vibe option */
data class VibeOption(val id: String, val label: String, val icon: ImageVector)
