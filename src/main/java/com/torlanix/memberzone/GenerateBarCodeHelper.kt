package com.torlanix.memberzone

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Typeface
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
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

    /** [carrier]: the carrier number; null shows the saved one, or asks for one (as the side bar does) when none is saved. */
    fun showInvoiceCarrier(activity: Activity, carrier: String?) {
        val code = carrier ?: NySetting(activity).getCarrierCode()
        if (code.isEmpty()) showEInvoiceCarrierSettingDialog(activity, null, true) else show(activity, R.string.invoice_carrier_title, code)
    }

    /**
     * Asks for the member's e-invoice carrier number ([carrier] filled in): a valid one (a slash and seven of
     * 0-9, A-Z, '.', '+', '-') is kept and shown; another asks again. [queued]: asked for the start-up queue's
     * action, which a cancel (Cancel or back) reports done, as the shown carrier's dismiss does.
     */
    fun showEInvoiceCarrierSettingDialog(activity: Activity?, carrier: String?, queued: Boolean = false) {
        activity ?: return
        val cancelled = { if (queued) (activity as? MainPageActionControlListener)?.onActionFinished() }
        val input = EditText(activity).apply { id = R.id.e_invoice_carrier_input; setText(carrier) }
        AlertDialog.Builder(activity)
            .setTitle(R.string.e_invoice_carrier_title)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                val code = input.text.toString().trim().uppercase()
                if (CARRIER_FORMAT.matches(code)) {
                    NySetting(activity).setCarrierCode(code)
                    showInvoiceCarrier(activity, code)
                } else {
                    Toast.makeText(activity, R.string.e_invoice_carrier_invalid, Toast.LENGTH_SHORT).show()
                    showEInvoiceCarrierSettingDialog(activity, code, queued)
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ -> cancelled() }
            .setOnCancelListener { cancelled() }
            .show()
    }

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

    companion object {
        private val CARRIER_FORMAT = Regex("/[0-9A-Z.+-]{7}")
    }
}
