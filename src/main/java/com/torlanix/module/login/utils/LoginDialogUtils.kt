package com.torlanix.module.login.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.torlanix.R

object LoginDialogUtils {
    /** [title] and [message] with OK ([positive]) and, when [negative] is given, Cancel. */
    fun showDialog(
        activity: Activity,
        title: String,
        message: String,
        positive: DialogInterface.OnClickListener?,
        negative: DialogInterface.OnClickListener?,
    ) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, positive)
            .apply { if (negative != null) setNegativeButton(R.string.cancel, negative) }
            .show()
    }

    /** [title] and [message] with a [positiveText] button and, when its text is not empty, a [negativeText] one. */
    fun showConfirmDialog(
        activity: Activity,
        title: String,
        message: String,
        positiveText: String,
        positive: DialogInterface.OnClickListener,
        negativeText: String,
        negative: DialogInterface.OnClickListener?,
        onCancel: DialogInterface.OnCancelListener?,
    ) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(positiveText, positive)
            .apply { if (negativeText.isNotEmpty()) setNegativeButton(negativeText, negative) }
            .setOnCancelListener(onCancel)
            .show()
    }
}
