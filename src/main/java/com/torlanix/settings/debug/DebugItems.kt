package com.torlanix.settings.debug

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText

/** One entry of the debug menu. */
sealed class DebugItem(val title: String)

/** Opens a sub-menu of [options]. */
class OptionDebugItem(title: String, val options: List<DebugItem>) : DebugItem(title)

/** Runs [onExecution]. */
class ExecutionDebugItem(title: String, val onExecution: () -> Unit) : DebugItem(title)

/** Asks on or off and passes the answer to [onCheckChange]. */
class SwitchDebugItem(title: String, val onCheckChange: (Boolean) -> Unit) : DebugItem(title)

/** Asks for a text, starting from [value], and passes it to [onInput]. */
class InputDebugItem(title: String, val value: String, val onInput: (String) -> Unit) : DebugItem(title)

/** A menu of debug entries; each entry opens its own sub-menu or question. */
class OptionDebugDialog(private val title: String?, private val itemList: List<DebugItem>, private val context: Context) {
    fun show() {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setItems(itemList.map { it.title }.toTypedArray()) { _, which -> open(itemList[which]) }
            .show()
    }

    private fun open(item: DebugItem) {
        when (item) {
            is OptionDebugItem -> OptionDebugDialog(item.title, item.options, context).show()
            is ExecutionDebugItem -> item.onExecution()
            is SwitchDebugItem -> AlertDialog.Builder(context)
                .setTitle(item.title)
                .setPositiveButton("On") { _, _ -> item.onCheckChange(true) }
                .setNegativeButton("Off") { _, _ -> item.onCheckChange(false) }
                .show()
            is InputDebugItem -> {
                val input = EditText(context).apply { setText(item.value) }
                AlertDialog.Builder(context)
                    .setTitle(item.title)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok) { _, _ -> item.onInput(input.text.toString()) }
                    .show()
            }
        }
    }
}
