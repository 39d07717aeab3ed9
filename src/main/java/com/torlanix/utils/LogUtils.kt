package com.torlanix.utils

import android.util.Log

object Utils {
    /** Writes [message] to the debug log. */
    fun logDebug(message: String) {
        Log.d("TorlaNix", message)
    }
}
