package com.torlanix.base.views.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment

/** A dialog that shows one view of its subclass ([getCustomView]), cancelable as its subclass says. */
abstract class CustomViewDialogFragment : DialogFragment() {
    abstract fun getCustomView(): View

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setCancelable(isCancelable())
        return AlertDialog.Builder(requireContext()).setView(getCustomView()).create()
    }
}
