package com.torlanix.quasatra

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** [content] with a spinner over the whole screen while [show] (e.g. while a share link is made). */
@Composable
fun LoadingContainer(show: Boolean, content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        content()
        if (show) CircularProgressIndicator(Modifier.align(Alignment.Center))
    }
}
