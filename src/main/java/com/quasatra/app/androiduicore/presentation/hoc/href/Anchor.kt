package com.quasatra.app.androiduicore.presentation.hoc.href

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel

/** Scrolls the page to the anchor (id, extra offset in px); the page body provides it. */
val LocalAnchorListener = compositionLocalOf<suspend (String, Float) -> Unit> {
    { id, _ -> DCLogger.log(LogLevel.Warn) { "[UICORE] no scrolling page for anchor #$id" } }
}

/** Where the page body's anchors are, by id; null outside a page body. */
val LocalAnchors = compositionLocalOf<MutableMap<String, LayoutCoordinates>?> { null }

/** Makes this element the target of "#[id]" links. */
@Composable
fun Modifier.dcAnchor(id: String): Modifier {
    val anchors = LocalAnchors.current ?: return this
    return onGloballyPositioned { anchors[id] = it }
}
