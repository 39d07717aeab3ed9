/*
 * Inflates the sidebar layout and finds its list and go-to-top button once.
 */
package com.torlanix.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R

/** View binding of layout sidebar_layout. */
class SidebarLayoutBinding private constructor(val root: ConstraintLayout) {
    val sidebarRecyclerView: RecyclerView = root.findViewById(R.id.sidebar_recycler_view)
    val sidebarGoToTop: ImageView = root.findViewById(R.id.sidebar_go_to_top)

    companion object {
        // With attachToParent true, inflate returns parent, so parent must itself be a
        // ConstraintLayout for the cast to pass.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            SidebarLayoutBinding(inflater.inflate(R.layout.sidebar_layout, parent, attachToParent) as ConstraintLayout)
    }
}
