package com.torlanix.productcard

import android.content.Context

/** The product card's add-on purchase switch of the new cart (debug menu). */
class ProductCardDebugSwitch(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.productcard", Context.MODE_PRIVATE)

    fun setEnabled(isOn: Boolean) = prefs.edit().putBoolean("addOn", isOn).apply()
}
