package com.torlanix.base.views.appcompat

import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torlanix.base.utils.ui.Elevation

/**
 * A list screen's fragment in a pull-to-refresh layout: [setSwipeLayout] names the layout, [setSwipeRefresh] turns
 * a pull into [onRefresh], [stopRefreshing] ends the spinner; [scrollToTop] brings the layout's list to its first
 * row. The action bar takes [getActionBarElevation] and, when set, a custom view ([setActionBarView]).
 */
abstract class PullToRefreshFragmentV3 : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    private var swipeLayout: SwipeRefreshLayout? = null

    fun setSwipeLayout(layout: SwipeRefreshLayout) {
        swipeLayout = layout
    }

    fun getRefreshLayout(): SwipeRefreshLayout? = swipeLayout

    open fun setSwipeRefresh() {
        swipeLayout?.setOnRefreshListener(this)
    }

    fun stopRefreshing() {
        swipeLayout?.isRefreshing = false
    }

    private fun list(view: View?): RecyclerView? = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { list(view.getChildAt(it)) }
        else -> null
    }

    /** Whether the list is scrolled down from its first row. */
    fun canScrollToTop(): Boolean = list(swipeLayout)?.canScrollVertically(-1) == true

    fun scrollToTop() {
        list(swipeLayout)?.scrollToPosition(0)
    }

    private val actionBar: ActionBar? get() = (activity as? AppCompatActivity)?.supportActionBar

    fun setActionBarView(view: View) {
        actionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            customView = view
        }
    }

    open fun getActionBarElevation(): Elevation = Elevation.LevelOne

    override fun onResume() {
        super.onResume()
        val elevation = getActionBarElevation()
        if (elevation != Elevation.DontChange) {
            actionBar?.elevation = elevation.dp * resources.displayMetrics.density
        }
    }
}
