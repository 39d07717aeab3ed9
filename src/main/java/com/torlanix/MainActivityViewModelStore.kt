/*
 * Exposes the activity's ViewModelStore on demand, so ViewModels are owned by the activity and
 * cleared with it.
 */
package com.torlanix

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MainActivityViewModelStore(private val activity: ComponentActivity) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
