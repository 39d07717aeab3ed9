/*
 * Keeps the wallet test-mode flag as boolean test in private preferences; apply writes it
 * asynchronously.
 */
package com.torlanix.wallet

import android.content.Context

/** The wallet's test mode (debug menu). */
class WalletDebugSwitch(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.wallet", Context.MODE_PRIVATE)

    fun setEnabled(enabled: Boolean) = prefs.edit().putBoolean("test", enabled).apply()
}
