package com.torlanix

import com.torlanix.base.backpressed.EnhancedBackPressedCallback

class MainActivityOnCreateBackPressed(private val activity: MainActivity) : (EnhancedBackPressedCallback) -> Unit {

    /**
     * Each back-press callback is handed unchanged to the activity's handleBackPressed.
     */
    override fun invoke(callback: EnhancedBackPressedCallback) {
        activity.handleBackPressed(callback)
    }
}
