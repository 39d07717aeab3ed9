package com.torlanix.data.agatha

/** One key/value of an event sent to the app-proxy logger. */
class AgathaEventData private constructor(val key: String, val value: Any?) {
    companion object {
        @JvmStatic
        fun create(key: String, value: Any?): AgathaEventData = AgathaEventData(key, value)
    }
}
