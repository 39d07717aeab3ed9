/*
 * Supplies the activity's default ViewModel factory on demand, reading it fresh each time it is
 * invoked.
 */
package com.torlanix

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class MainActivityDefaultFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
