package com.torlanix.base.utils

import androidx.activity.ComponentActivity
import com.torlanix.base.backpressed.EnhancedBackPressedCallback

/** A fragment that may take the back press: true when it did. */
interface BackPressedHandler {
    fun onBackPressed(): Boolean
}

/** Sends this activity's back presses to [handler] first. */
fun ComponentActivity.addBackPressedCallback(handler: (EnhancedBackPressedCallback) -> Unit) {
    onBackPressedDispatcher.addCallback(this, EnhancedBackPressedCallback(this, handler))
}
