/*
 * Passes an element id to nested composables through LocalElementId, which reads null when no
 * ElementIdProvider is above.
 */
package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf

val LocalElementId = compositionLocalOf<String?> { null }

@Composable
fun ElementIdProvider(elementId: String, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalElementId provides elementId) {
        content()
    }
}
