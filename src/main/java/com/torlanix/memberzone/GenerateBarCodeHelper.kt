package com.torlanix.memberzone

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Typeface
import android.view.WindowManager
import android.widget.TextView
import com.torlanix.MainPageActionControlListener
import com.torlanix.R
import com.torlanix.settings.NySetting

/** Shows the member's code (member barcode) or invoice carrier for a shop counter to scan. */
class GenerateBarCodeHelper {
    private var fullScreen = true

    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    fun showMemberBarcode(activity: Activity) =
        show(activity, R.string.member_barcode_title, NySetting(activity).getMemberCode().ifEmpty { activity.getString(R.string.member_barcode_login_first) })

    /** [carrier]: the carrier number; null shows the member's own (the member code). */
    fun showInvoiceCarrier(activity: Activity, carrier: String?) =
        show(activity, R.string.invoice_carrier_title, carrier ?: NySetting(activity).getMemberCode().ifEmpty { activity.getString(R.string.member_barcode_login_first) })

    private fun show(activity: Activity, title: Int, code: String) {
        val text = TextView(activity).apply {
            this.text = code
            typeface = Typeface.MONOSPACE
            textSize = 28f
            setPadding(48, 48, 48, 48)
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(text)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { (activity as? MainPageActionControlListener)?.onActionFinished() }
            .show()
        if (fullScreen) dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
}
