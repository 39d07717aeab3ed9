/*
 * Passes slot item metadata down the composition to descendants.
 */
package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf

/**
 * Reading this outside a SlotContentProvider throws, so content must be wrapped first.
 */
val LocalSlotContent = compositionLocalOf<SlotItemsMeta> { error("LocalSlotContent error") }

/**
 * Metadata with no content list and no element type.
 */
val defaultSlotContent = SlotItemsMeta()

@Composable
fun SlotContentProvider(
    slotItemsMeta: SlotItemsMeta,
    content: @Composable () -> Unit
){
    CompositionLocalProvider(LocalSlotContent provides slotItemsMeta) {
        content()
    }
}
