package com.torlanix.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.torlanix.R

object DialogUtils {
    /**
     * A [title]d [message] with a positive button ([positiveText], OK when null) running [onPositive], an optional
     * negative button ([negativeText], shown when given) running [onNegative], and [onDismiss] however it closes.
     */
    @JvmStatic
    fun showDialog(
        context: Context?, title: String, message: String, positiveText: String?, onPositive: DialogInterface.OnClickListener,
        negativeText: String?, onNegative: DialogInterface.OnClickListener?, onDismiss: DialogInterface.OnDismissListener?,
    ) {
        context ?: return
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText ?: context.getString(R.string.ok), onPositive)
            .apply { if (negativeText != null) setNegativeButton(negativeText, onNegative) }
            .setOnDismissListener(onDismiss)
            .show()
    }
}
