package com.torlanix.product

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Whether the visitor has confirmed that restricted products (age-restricted goods) may be shown to them. Lists
 * of product cards observe the status and redraw their cards when it changes.
 */
object RestrictedProduct {
    private val status = MutableLiveData(false)

    fun getStatusLiveData(): LiveData<Boolean> = status
}
