package com.quasatra.app.androiduicore.ui.scaffold

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** How much of the bottom of the screen the body leaves free for the app's bars. */
data class BodyConstraint(val bottomPadding: Dp = 0.dp)

/**
 * What the app puts into the DC scaffold: its app bar above the body, its bottom navigation bar
 * and fixed-location view over the bottom of the body, and the native content shown while the DC
 * page has nothing to show (loading or failed).
 */
class ScaffoldUIProvider(
    val onAppBar: (@Composable () -> Unit)? = null,
    val onBottomNavigationBar: (@Composable () -> Unit)? = null,
    val onFixLocationView: (@Composable () -> Unit)? = null,
    val nativeAppContent: (@Composable () -> Unit)? = null,
    val constraint: BodyConstraint = BodyConstraint(),
)
