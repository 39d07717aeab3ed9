package com.torlanix.theme

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

/** Shows [content] as the activity's Compose content in the app's theme. */
fun ComponentActivity.setNyThemeContent(content: @Composable () -> Unit) {
    setContent { MaterialTheme { content() } }
}

/** Shows [content] in the compose view in the app's theme. */
fun ComposeView.setNyThemeContent(content: @Composable () -> Unit) {
    setContent { MaterialTheme { content() } }
}
