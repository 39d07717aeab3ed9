package com.torlanix.base.compose

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.torlanix.base.utils.ui.CmsColor

/** The shop's theme colours as Compose reads them. */
class ComposeCmsColors(private val cmsColor: CmsColor) {
    fun buttonBackgroundColor(): Color = Color(cmsColor.headerBackgroundColor())

    fun buttonContentColor(): Color = Color(cmsColor.handleColor())
}

/** The theme colours of the composition (the shop's, unless a screen provides others). */
val ComposeCmsColor = staticCompositionLocalOf { ComposeCmsColors(CmsColor.getInstance()) }
