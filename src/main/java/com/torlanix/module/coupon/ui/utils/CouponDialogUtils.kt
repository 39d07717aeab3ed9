package com.torlanix.module.coupon.ui.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlanix.module.coupon.R

/** The coupon screens' dialogs. */
class CouponDialogUtils {
    /** Asks [title] with [message] before a coupon is used in a store; "use now" runs [onConfirm]. */
    fun showOfflineUseConfirmDialog(context: Context, title: String, message: String, onConfirm: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.coupon_offline_use_now) { _, _ -> onConfirm() }
            .setNegativeButton(com.torlanix.R.string.cancel, null)
            .show()
    }
}
