package com.torlanix.nineyiwebview.core

import android.webkit.WebView

/** Drives the web view of a web page screen: which page it loads. */
class NyWebController {
    private var webView: WebView? = null
    private var pendingUrl: String? = null

    fun attach(view: WebView) {
        webView = view
        pendingUrl?.let { view.loadUrl(it) }
    }

    fun loadUrl(url: String) {
        pendingUrl = url
        webView?.loadUrl(url)
    }
}
