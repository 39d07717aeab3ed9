package com.torlanix.base.views.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * A message with up to two buttons, kept by the activity's fragment manager. It can't be cancelled: one of its
 * buttons decides. Its buttons' actions don't survive the activity's recreation, so it closes then.
 */
open class AlertDialogFragment : DialogFragment() {
    internal var title: CharSequence? = null
    internal var message: CharSequence? = null
    internal var positive: Pair<Int, DialogInterface.OnClickListener?>? = null
    internal var negative: Pair<Int, DialogInterface.OnClickListener?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMessage(message)
        .apply { positive?.let { setPositiveButton(it.first, it.second) } }
        .apply { negative?.let { setNegativeButton(it.first, it.second) } }
        .create()

    /** Builds and shows an [AlertDialogFragment] over [context] (a FragmentActivity). */
    open class AlertDialogFragmentBuilder(private val context: Context) {
        protected val fragment = AlertDialogFragment()

        fun setMessage(message: String) = apply { fragment.message = message }

        fun setMessageRes(message: Int) = apply { fragment.message = context.getString(message) }

        fun setPositiveButton(text: Int, listener: DialogInterface.OnClickListener?) = apply { fragment.positive = text to listener }

        fun setNegativeButton(text: Int, listener: DialogInterface.OnClickListener?) = apply { fragment.negative = text to listener }

        fun show() = apply { (context as FragmentActivity).supportFragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss() }
    }
}

/** A question (title and message) with an answer button and a cancel button. */
class QuestionDialogFragment {
    class QuestionDialogFragmentBuilder(private val context: Context) : AlertDialogFragment.AlertDialogFragmentBuilder(context) {
        fun setTitle(title: Int) = apply { fragment.title = context.getString(title) }

        fun setMessage(message: Int) = apply { setMessageRes(message) }
    }
}
