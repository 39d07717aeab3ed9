package com.torlanix.base.screenshotdetect

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.torlanix.R

interface OnBtnClickListener {
    fun onPositiveClick()
    fun onNegativeClick()
}

/**
 * Explains why the app asks to read images (to notice screenshots of member data) and asks to go on.
 * The close listener runs when the dialog closes without the positive answer.
 */
class ScreenshotRequestDialog : DialogFragment() {
    private var onClose: (() -> Unit)? = null
    private var listener: OnBtnClickListener? = null

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    fun setOnBtnClickListener(listener: OnBtnClickListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.screenshot_request_title)
            .setMessage(R.string.screenshot_request_message)
            .setPositiveButton(R.string.screenshot_request_allow) { _, _ -> listener?.onPositiveClick() }
            .setNegativeButton(R.string.screenshot_request_later) { _, _ ->
                listener?.onNegativeClick()
                onClose?.invoke()
            }
            .create()
}
