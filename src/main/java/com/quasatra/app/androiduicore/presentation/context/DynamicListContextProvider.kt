/*
 * Passes a DynamicListContent down the composition through LocalDynamicListContent.
 */
package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf

val defaultDynamicListContent = DynamicListContent()

/**
 * Reading this local with no DynamicListContextProvider above it throws, because the default
 * factory calls error.
 */
val LocalDynamicListContent = compositionLocalOf<DynamicListContent> { error("LocalDynamicListContent error") }

@Composable
fun DynamicListContextProvider(
    dynamicListContent: DynamicListContent,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(LocalDynamicListContent provides dynamicListContent) {
        content()
    }
}
