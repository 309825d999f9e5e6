package com.example.ui.screens

/** Featured hero item linked to a song */
data class FeaturedHeroItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val imageUrl: String,
    val tag: String,
    val songId: String
)
