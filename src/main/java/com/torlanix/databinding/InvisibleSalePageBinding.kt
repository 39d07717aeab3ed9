/*
 * Inflates the invisible sale page's FrameLayout, optionally adds it to a parent, and finds its
 * four views once.
 */
package com.torlanix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torlanix.R
import com.torlanix.floatingtoolbox.view.FloatingToolbox

/** View binding of layout invisible_sale_page. */
class InvisibleSalePageBinding private constructor(val root: FrameLayout) {
    val retryButton: View = root.findViewById(R.id.retryButton)
    val loadingView: View = root.findViewById(R.id.loadingView)
    val floatingToolbox: FloatingToolbox = root.findViewById(R.id.floatingToolbox)
    val cmsViewContainer: ViewGroup = root.findViewById(R.id.cmsViewContainer)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): InvisibleSalePageBinding {
            // Inflating without attaching makes inflate return the layout's own FrameLayout, still
            // sized by parent's layout params, so root is always the inflated frame.
            val root = inflater.inflate(R.layout.invisible_sale_page, parent, false) as FrameLayout
            // The view is added only when asked; a null parent skips the add.
            if (attachToParent) parent?.addView(root)
            return InvisibleSalePageBinding(root)
        }
    }
}
