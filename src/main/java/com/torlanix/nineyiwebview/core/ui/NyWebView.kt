package com.torlanix.nineyiwebview.core.ui

import android.content.Context
import android.webkit.WebView
import com.torlanix.nineyiwebview.core.NyWebController

/** The app's web view, driven by a [NyWebController]. */
class NyWebView(context: Context) : WebView(context) {
    fun installController(controller: NyWebController) = controller.attach(this)
}
