/*
 * Gives a menu item a text view labelled with the share string, whose tap runs the lambda stored
 * by setOnShareClickListener.
 */
package com.torlanix.base.menu.shareview

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.ActionProvider
import com.torlanix.R

/** A menu item's share view: a tap runs the page's share listener. */
class ShareActionProvider(context: Context) : ActionProvider(context) {
    private var onShareClick: (() -> Unit)? = null

    fun setOnShareClickListener(listener: () -> Unit) {
        onShareClick = listener
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateActionView(): View = TextView(context).apply {
        setText(R.string.salepage_menu_share)
        // The field is read on each tap, so a listener set after the view exists still runs;
        // before one is set, a tap does nothing.
        setOnClickListener { onShareClick?.invoke() }
    }
}
