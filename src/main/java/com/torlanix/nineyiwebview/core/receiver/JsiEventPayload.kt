package com.torlanix.nineyiwebview.core.receiver

/** An event a web page sends the app: its type, its data (JSON text) and the page it came from. */
data class JsiEventPayload(val eventType: String, val data: String?, val pageUrl: String?)
