package com.torlanix.product

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanix.R

/**
 * Whether the visitor has confirmed that restricted products (age-restricted goods) may be shown to them. Lists
 * of product cards observe the status and redraw their cards when it changes.
 */
object RestrictedProduct {
    private val status = MutableLiveData(false)

    fun getStatusLiveData(): LiveData<Boolean> = status

    /**
     * Asks the visitor to confirm their age: confirming records it (every list redraws its restricted cards) and
     * runs [onAccept]; declining runs [onDecline].
     */
    fun showConfirmDialog(context: Context, onAccept: DialogInterface.OnClickListener, onDecline: DialogInterface.OnClickListener? = null) {
        AlertDialog.Builder(context)
            .setMessage(R.string.restricted_product_confirm_message)
            .setCancelable(false)
            .setPositiveButton(R.string.restricted_product_confirm_accept) { dialog, which ->
                status.value = true
                onAccept.onClick(dialog, which)
            }
            .setNegativeButton(R.string.restricted_product_confirm_decline, onDecline)
            .show()
    }
}
