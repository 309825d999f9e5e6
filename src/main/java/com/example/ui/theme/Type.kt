/*
 * Material 3's default type scale, exported unchanged as Typography.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography

val Typography = Typography()
