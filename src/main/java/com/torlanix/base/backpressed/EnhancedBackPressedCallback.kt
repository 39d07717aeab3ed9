package com.torlanix.base.backpressed

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

/** A back-press callback whose handler may fall back to the default back press or leave the activity. */
class EnhancedBackPressedCallback(
    private val activity: ComponentActivity,
    private val handler: (EnhancedBackPressedCallback) -> Unit,
) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() = handler(this)

    /** What back would do without this callback (pop the fragment back stack, or finish). */
    fun performDefaultBackPressed() {
        isEnabled = false
        activity.onBackPressedDispatcher.onBackPressed()
        isEnabled = true
    }

    fun exit() = activity.finish()
}
