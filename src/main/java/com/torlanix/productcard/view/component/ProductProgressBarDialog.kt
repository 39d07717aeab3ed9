package com.torlanix.productcard.view.component

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDialog

/** A spinner over the screen while a product card's add to cart loads. */
class ProductProgressBarDialog(context: Context) : AppCompatDialog(context) {
    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
    }
}
