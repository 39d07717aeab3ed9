package com.torlanix.base.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

/** The font that draws the app's icon glyphs (the system font until the shop's icon font is bundled). */
@Composable
fun iconFontFamily(): FontFamily = FontFamily.Default
