package com.torlanix.nineyiwebview.jstask

/** A script run in a web page; [callback] gets its result as JSON text (null or "null" when it gives none). */
open class JsTask(val script: String, private val callback: (String?) -> Unit) {
    fun onResult(result: String?) = callback(result)
}

/** The page's vertical scroll offset (0 at the top). */
class WindowsScrollY(callback: (String?) -> Unit) : JsTask("window.scrollY", callback)
