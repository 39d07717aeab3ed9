package com.torlanix.base.views.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.torlanix.R
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.utils.ActivityNavUtils

object DialogUtils {
    /** Asks the visitor to log in: [onLogin] on yes, [onLater] on no, [onCancel] when the dialog is cancelled. */
    fun showLoginDialog(
        context: Context,
        onLogin: DialogInterface.OnClickListener,
        onLater: DialogInterface.OnClickListener,
        onCancel: DialogInterface.OnCancelListener,
    ) {
        AlertDialog.Builder(context)
            .setMessage(R.string.login_dialog_message)
            .setPositiveButton(R.string.login_dialog_login, onLogin)
            .setNegativeButton(R.string.login_dialog_later, onLater)
            .setOnCancelListener(onCancel)
            .show()
    }

    /** A message with an OK button ([onOk] on it). */
    fun showMessageDialog(context: Context, message: String, onOk: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, onOk).show()
    }

    /** A message with a [button] that runs [onConfirm], and a cancel button; [cancelable] by back or a tap outside. */
    fun showConfirmDialog(context: Context, message: String, cancelable: Boolean, button: String, onConfirm: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(button, onConfirm)
            .setNegativeButton(R.string.cancel, null)
            .setCancelable(cancelable)
            .show()
    }

    /** A message with an OK button; [onDismiss] runs however it closes. */
    fun showAlertDialog(context: Context, message: String, onDismiss: DialogInterface.OnDismissListener?, title: String?) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener(onDismiss)
            .show()
    }

    /** Tells a visitor that [title] needs a login ([message]); its login button opens login, then [afterLogin]. */
    fun showLoginAlert(context: Context?, title: String, message: String, afterLogin: RouteMeta?) {
        context ?: return
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.login_dialog_login) { _, _ -> ActivityNavUtils.toLoginPage(afterLogin, null, false).navigate(context) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** A message with an OK button. */
    @JvmStatic
    fun showMessageDialog(context: Context?, message: String?) {
        context ?: return
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null).show()
    }

    /**
     * A message ([title] above it when given) with a [positiveText] button running [onPositive] and, when
     * [negativeText] is given, a second button running [onNegative]; [cancelable] by back or a tap outside.
     */
    fun showAlertDialog(
        context: Context?, title: String?, message: String, positiveText: String, onPositive: DialogInterface.OnClickListener?,
        negativeText: String?, onNegative: DialogInterface.OnClickListener?, cancelable: Boolean, onDismiss: DialogInterface.OnDismissListener?,
    ) {
        context ?: return
        AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positiveText, onPositive)
            .apply { if (negativeText != null) setNegativeButton(negativeText, onNegative) }
            .setCancelable(cancelable).setOnDismissListener(onDismiss).show()
    }
    /** A message with an OK button that runs [onOk]. */
    fun showSimpleDialog(context: Context?, message: String, onOk: DialogInterface.OnClickListener) {
        context ?: return
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, onOk).setCancelable(false).show()
    }

    /** A dialog of [view], not yet shown. */
    fun createDialog(context: Context?, view: android.view.View): AlertDialog = AlertDialog.Builder(context).setView(view).create()
}

/** [message] with an OK button. */
fun Context.showMessageDialog(message: String) = DialogUtils.showMessageDialog(this, message)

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
