package com.torlanix.activity

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.torlanix.R
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.utils.ui.createIconDrawable
import com.torlanix.nineyirouter.NyRouter

/** An activity with a custom action bar view and a loading spinner over its content. */
open class NyBaseDrawerActivity : AppCompatActivity() {
    private val loading by lazy {
        ProgressBar(this).also {
            findViewById<ViewGroup>(android.R.id.content)
                .addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    /** The toolbar's elevation on this screen; a screen that sets its own says [Elevation.DontChange]. */
    open fun getToolbarElevation(): Elevation = Elevation.LevelOne

    /** The navigation button's icon: the menu glyph, which opens the side bar. */
    val navigationIconDrawable: android.graphics.drawable.Drawable
        get() = createIconDrawable(this, R.string.ico_menu, CmsColor.getInstance().toolbarIconColor())

    /** Opens the side bar (the navigation page, over this screen). */
    fun toggleDrawer() {
        NyRouter.buildFragment(SIDE_BAR_KEY, 0).navigate(this)
    }

    fun showLoading() {
        loading.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loading.visibility = View.GONE
    }

    /** Shows [view] as the whole action bar (no title). */
    fun setActionBarWithCustomViewMatchParent(view: View) {
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            setCustomView(view, ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    private companion object {
        /** The side bar's key in the route table. */
        const val SIDE_BAR_KEY = "com.torlanix.navigationpage.NavigationPageActivity"
    }
}
