// Stand-in for the payments wallet SDK (closed vendor SDK): the wallet page the app opens for stored value and
// the membership card. The stand-in writes what would be opened, and from which screen, to the log.
package com.payments91app.sdk.wallet

import android.content.Context
import android.util.Log

/** Where a stored-value wallet page was opened from. */
enum class StoredValueIdType { MembershipCard }

object Wallet {
    /** Opens the stored-value page of [shopCode] (null: the user's default wallet). */
    fun openStoredValue(context: Context, shopCode: String?, from: StoredValueIdType, standbyScan: Boolean) {
        Log.i("Wallet", "stored value page: shop=$shopCode from=$from standbyScan=$standbyScan on ${context.javaClass.simpleName}")
    }
}
