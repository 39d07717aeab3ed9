/*
 * Inflates the main-page ad dialog's layout and finds its six views once; the private constructor
 * means an instance comes only from inflate.
 */
package com.torlanix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torlanix.R

/** View binding of layout dialog_fragment_main_page_ad. */
class DialogFragmentMainPageAdBinding private constructor(val root: View) {
    /**
     * Each view is looked up when the binding is constructed, so a layout without one of these ids
     * fails inside inflate rather than at a later use.
     */
    val closeButton: View = root.findViewById(R.id.close_button)
    val countDownLayout: View = root.findViewById(R.id.count_down_layout)
    val adImage: ImageView = root.findViewById(R.id.ad_image)
    val adImageContainer: View = root.findViewById(R.id.ad_image_container)
    val countDownTimerText: TextView = root.findViewById(R.id.count_down_timer_text)
    val countDownLabelText: TextView = root.findViewById(R.id.count_down_label_text)

    companion object {
        // With attachToParent true, LayoutInflater returns parent itself, so root is then the
        // parent and the lookups search from there.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogFragmentMainPageAdBinding(inflater.inflate(R.layout.dialog_fragment_main_page_ad, parent, attachToParent))
    }
}
