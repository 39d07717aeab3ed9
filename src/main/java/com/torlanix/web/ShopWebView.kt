package com.torlanix.web

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torlanix.base.api.ApiClients

/** A web view that shows [url] and keeps the links tapped in it inside. */
fun shopWebView(context: Context, url: String): WebView = WebView(context).apply {
    webViewClient = WebViewClient()
    loadUrl(url)
}

/** The address of [path] on the shop's site. */
fun shopPageUrl(path: String): String = ApiClients.baseUrl().trimEnd('/') + path

/** [url] as an address: a path is on the shop's site, anything else is a full address. */
fun shopLink(url: String): String = if (url.startsWith("/")) shopPageUrl(url) else url
