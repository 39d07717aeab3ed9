package com.torlanix.ui.compose.reusable

import android.view.View

/** Android views kept for reuse by a Compose list of AndroidViews: a view no longer attached is handed out again. */
class AndroidViewPool {
    private val views = ArrayList<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> obtain(reuse: Boolean, create: () -> T): T {
        if (reuse) views.firstOrNull { it.parent == null }?.let { return it as T }
        return create().also { views += it }
    }
}
