/*
 * Hosts a NyWebView in Compose, driven by a NyWebController that supplies load progress,
 * JavaScript execution and refresh. The view is created once and placed directly, or inside a
 * SwipeRefreshLayout when refreshEnabled is set. A progress ring covers the page until progress
 * reaches 100, and a DisposableEffect installs the controller on entry and destroys the view on
 * exit.
 */
package com.torlanix.nineyiwebview.core.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torlanix.nineyiwebview.core.NyWebController
import com.torlanix.nineyiwebview.jstask.WindowsScrollY
import kotlinx.coroutines.launch

private const val PROGRESS_MAX = 100f

@Composable
fun NyComposeWebView(
    controller: NyWebController,
    modifier: Modifier = Modifier,
    refreshEnabled: Boolean = false,
    onInit: () -> Unit = {},
    onDestroy: () -> Unit = {}
) {
    val progress by controller.webViewProgress.observeAsState()
    val context = LocalContext.current
    val webView = remember { NyWebView(context) }
    val scope = rememberCoroutineScope()
    // Starts true, so pulling is allowed before the page has reported any scroll position.
    val isTop = remember { mutableStateOf(true) }
    val isRefreshing = remember { mutableStateOf(false) }
    val onRefresh: () -> Unit = {
        isRefreshing.value = true
        scope.launch {
            controller.refresh()
            // progress is read when refresh returns; if the page is not yet at 100, the refreshing
            // flag stays set here.
            if ((progress ?: 0) >= PROGRESS_MAX) {
                isRefreshing.value = false
            }
        }
    }
    // The refresh listener is attached once in the factory, so it goes through this holder to call
    // the onRefresh built in the latest recomposition.
    val latestOnRefresh = rememberUpdatedState(onRefresh)

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        if (refreshEnabled) {
            AndroidView(
                factory = { context ->
                    SwipeRefreshLayout(context).apply {
                        // Pull-to-refresh is only allowed while the page is scrolled to the top
                        setOnChildScrollUpCallback { _, _ ->
                            controller.executeJsExecutor(WindowsScrollY({
                                // A null or non-numeric result also counts as not at the top.
                                isTop.value = (it?.toFloatOrNull() == 0f)
                            }))
                            // Answers with whatever isTop holds at this point, so a scroll result
                            // delivered after this line only counts for later checks.
                            !isTop.value
                        }
                        setOnRefreshListener { latestOnRefresh.value() }
                        addView(webView)
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = {
                    it.isRefreshing = isRefreshing.value
                }
            )
        } else {
            // WebView without pull-to-refresh
            AndroidView(
                factory = { webView },
                modifier = Modifier.fillMaxSize()
            )
        }
        // Null progress counts as 0, so the indicator shows until the first full load. It shows the load's progress
        // (an endless spinner would keep asking for frames while a page never reports progress).
        if ((progress ?: 0) < PROGRESS_MAX) {
            // Maps progress to a fraction between 0 and 1, so 40 gives 0.4.
            CircularProgressIndicator(
                progress = (progress ?: 0) / PROGRESS_MAX,
                modifier = Modifier.size(64.dp),
                color = MaterialTheme.colors.secondaryVariant,
                strokeWidth = 6.dp
            )
        }
    }

    // webView is remembered, so this key never changes and the effect runs once while the
    // composable stays composed.
    DisposableEffect(webView) {
        webView.installController(controller)
        onInit()
        onDispose {
            // The view is destroyed before onDestroy runs, so the callback sees it already torn
            // down.
            webView.destroy()
            onDestroy()
        }
    }
}
