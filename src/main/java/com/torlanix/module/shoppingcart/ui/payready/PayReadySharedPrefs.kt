package com.torlanix.module.shoppingcart.ui.payready

import android.content.Context

/** The last purchase the checkout reported (so that a reloaded finish page reports it no second time). */
class PayReadySharedPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.shoppingcart.payready", Context.MODE_PRIVATE)

    fun getLastTransactionId(): String? = prefs.getString("lastTransactionId", null)

    fun setLastTransactionId(transactionId: String) = prefs.edit().putString("lastTransactionId", transactionId).apply()
}
