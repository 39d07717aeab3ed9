package com.torlanix.base.views.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.torlanix.R

/** Asks to confirm [message] ([title] above it when given): [positiveText] runs [onPositive], cancel runs [onNegative]. */
fun showConfirmDialog(
    context: Context,
    title: String?,
    message: String,
    onPositive: DialogInterface.OnClickListener,
    positiveText: String,
    onNegative: DialogInterface.OnClickListener,
) {
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveText, onPositive)
        .setNegativeButton(R.string.cancel, onNegative)
        .show()
}
