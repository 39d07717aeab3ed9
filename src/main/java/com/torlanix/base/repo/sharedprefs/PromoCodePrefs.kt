package com.torlanix.base.repo.sharedprefs

import android.content.Context

/** The promo code the visitor entered for the cart, kept until an order uses it. */
class PromoCodePrefs(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.promocode", Context.MODE_PRIVATE)

    fun clear() = prefs.edit().clear().apply()
}
