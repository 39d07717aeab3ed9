package com.torlanix.settings

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment

/** The debug menu's QA environment: the address of a QA API server the app calls instead of the shop's (blank: none). */
class QaEnvSettingDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val prefs = prefs(requireContext())
        val input = EditText(requireContext()).apply { setText(prefs.getString(KEY, "")); hint = "https://qa.example.com/" }
        return AlertDialog.Builder(requireContext())
            .setTitle("QA API server")
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> prefs.edit().putString(KEY, input.text.toString().trim()).apply() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val KEY = "qaBaseUrl"

        private fun prefs(context: Context) = context.getSharedPreferences("com.torlanix.debug.qa", Context.MODE_PRIVATE)

        /** The QA server's address when one is set. */
        fun qaBaseUrl(context: Context): String? = prefs(context).getString(KEY, null)?.ifBlank { null }
    }
}
