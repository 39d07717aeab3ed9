package com.torlanix.nineyiwebview.core

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanix.nineyiwebview.jstask.JsTask
import kotlinx.coroutines.CompletableDeferred

/** Drives the web view of a web page screen: the page it loads, its load progress, title and address, reloads and scripts. */
class NyWebController {
    private var webView: WebView? = null
    private var pendingUrl: String? = null
    private var reloaded: CompletableDeferred<Unit>? = null
    private val progress = MutableLiveData(0)
    private val title = MutableLiveData<String?>()
    private val url = MutableLiveData<String?>()

    /** The page's load progress, 0 to 100. */
    val webViewProgress: LiveData<Int> = progress
    val webViewTitle: LiveData<String?> = title
    val webViewUrl: LiveData<String?> = url

    fun attach(view: WebView) {
        webView = view
        view.settings.javaScriptEnabled = true
        view.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, pageUrl: String?, favicon: Bitmap?) {
                url.value = pageUrl
            }
        }
        view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.value = newProgress
                if (newProgress >= 100) reloaded?.complete(Unit)
            }

            override fun onReceivedTitle(view: WebView, pageTitle: String?) {
                title.value = pageTitle
            }
        }
        pendingUrl?.let { view.loadUrl(it) }
    }

    fun loadUrl(url: String) {
        pendingUrl = url
        this.url.value = url
        webView?.loadUrl(url)
    }

    /** Reloads the page; returns once it has loaded again. */
    suspend fun refresh() {
        val view = webView ?: return
        val done = CompletableDeferred<Unit>().also { reloaded = it }
        progress.value = 0
        view.reload()
        done.await()
    }

    /** Runs [task]'s script in the page; its result goes to the task. */
    fun executeJsExecutor(task: JsTask) {
        webView?.evaluateJavascript(task.script) { task.onResult(it) }
    }
}
