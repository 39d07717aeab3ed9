package com.torlanix.utils

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import com.torlanix.R

object Utils {
    /** Writes [message] to the debug log. */
    @JvmStatic
    fun logDebug(message: String) {
        Log.d("TorlaNix", message)
    }

    /** A dialog of [title] and [message] with an OK button; [cancelable] by back or a tap outside. */
    @JvmStatic
    fun showMessageDialog(activity: Activity?, title: String, message: String, cancelable: Boolean) {
        activity ?: return
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).setCancelable(cancelable).show()
    }
}
