/*
 * Describes a slot by its composable items and an optional element type.
 */
package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable

data class SlotItemsMeta(
    val content: List<@Composable () -> Unit>? = null,
    val elementType: String? = null
)
