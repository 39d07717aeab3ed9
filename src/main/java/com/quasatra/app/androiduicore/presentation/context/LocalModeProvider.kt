/*
 * Holds an optional mode string for descendants, which is null when nothing provides one.
 */
package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.compositionLocalOf

val LocalMode = compositionLocalOf<String?> { null }
