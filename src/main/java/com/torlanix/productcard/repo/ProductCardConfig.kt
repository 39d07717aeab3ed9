package com.torlanix.productcard.repo

import android.content.Context

/** Whether product cards are the Compose ones (price above) until the app restarts. */
class ProductCardConfig(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.productcard", Context.MODE_PRIVATE)

    fun setUseComposeProductCard(useComposeProductCard: Boolean) = prefs.edit().putBoolean("compose", useComposeProductCard).apply()
}
