package com.torlanix.shopapp

import com.google.android.material.snackbar.Snackbar
import com.torlanix.base.utils.ui.CmsColor

/** The shop's colours on a snackbar: the header colour behind, the selection colour on its action. */
fun Snackbar.setStyle() {
    view.setBackgroundColor(CmsColor.getInstance().headerBackgroundColor())
    setActionTextColor(CmsColor.getInstance().handleColor())
    setTextColor(CmsColor.getInstance().handleColor())
}
