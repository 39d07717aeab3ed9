/*
 * Writes the P0 switch to its own preferences file, asynchronously through apply.
 */
package com.torlanix.base.repo.sharedprefs

import android.content.Context

/** The cart's saved settings: the P0 (new checkout) switch. */
class ShoppingCartPrefs private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.shoppingcart", Context.MODE_PRIVATE)

    fun setP0Enabled(enabled: Boolean) = prefs.edit().putBoolean("p0", enabled).apply()

    companion object {
        // Uses the application context, so no activity is held, and each call makes a new wrapper
        // over the same file.
        @JvmStatic
        fun getInstance(context: Context) = ShoppingCartPrefs(context.applicationContext)
    }
}
