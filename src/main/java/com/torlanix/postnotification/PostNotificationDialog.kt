package com.torlanix.postnotification

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.torlanix.R

/** Why the dialog asks about notifications: REQUEST asks to allow them. */
enum class PostNotificationMode(val message: Int) { REQUEST(R.string.post_notification_request_message) }

/** Explains the notification permission before the system asks; confirming goes on to the system's question. */
class PostNotificationDialog : DialogFragment() {
    private var mode = PostNotificationMode.REQUEST
    private var onConfirm: (() -> Unit)? = null

    fun setMode(mode: PostNotificationMode) {
        this.mode = mode
    }

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.post_notification_title)
            .setMessage(mode.message)
            .setPositiveButton(R.string.ok) { _, _ -> onConfirm?.invoke() }
            .create()
}
