/*
 * Opens an option dialog listing debug items built by a new DebugDialogItemFactory on each show
 * call.
 */
package com.torlanix.settings.debug

import android.content.Context

class DebugDialog constructor(private val context: Context) {

    fun show() {
        OptionDebugDialog(
            null,
            itemList = DebugDialogItemFactory(context).debugItemsView,
            context = context
        ).show()
    }

}
