package com.torlanix.base.repo

import android.content.Context
import com.torlanix.TorlaNixApp

/** The app's own records on this device: until when the visitor's consent to the shop's censored content holds. */
class NyRepo private constructor() {
    private val prefs get() = TorlaNixApp.getAppContext().getSharedPreferences("com.torlanix.base.repo", Context.MODE_PRIVATE)

    /** Epoch milliseconds; 0 before the visitor consented. */
    fun getCensorExpireTime(): Long = prefs.getLong("censorExpireTime", 0)

    companion object {
        private val instance = NyRepo()

        @JvmStatic
        fun getInstance() = instance
    }
}
