/*
 * Exposes content-list context through a composition local, with providers that set either a given
 * value or the empty one.
 */
package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Structurally equal to ContentListContent.empty, since both fields default to null.
 */
val defaultContentListContent = ContentListContent()

/**
 * There is no fallback value, so reading it outside any provider throws.
 */
val LocalContentListContent: ProvidableCompositionLocal<ContentListContent> =
    compositionLocalOf { error("LocalContentListContent error") }

@Composable
fun ContentListContextProvider(value: ContentListContent, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalContentListContent provides value) {
        content()
    }
}

@Composable
fun EmptyContentListContextProvider(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalContentListContent provides ContentListContent.empty) {
        content()
    }
}
