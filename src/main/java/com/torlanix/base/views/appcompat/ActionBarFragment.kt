package com.torlanix.base.views.appcompat

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.Elevation

/** A screen that names itself in its host's action bar. */
open class ActionBarFragment : Fragment() {
    /** Shows [title] in the host's action bar and as the activity title. */
    open fun setActionBarTitle(title: String?) {
        val host = activity as? AppCompatActivity ?: return
        host.supportActionBar?.title = title
        host.title = title
    }

    /** Colours the host's own [toolbar] title like its icons (the shop's theme). */
    fun applyToolbar(toolbar: Toolbar?) {
        toolbar?.setTitleTextColor(CmsColor.getInstance().toolbarIconColor())
    }

    /** The host's action bar elevation while this screen shows ([Elevation.DontChange]: the screen sets its own). */
    open fun getActionBarElevation(): Elevation = Elevation.LevelOne

    override fun onResume() {
        super.onResume()
        val elevation = getActionBarElevation()
        if (elevation != Elevation.DontChange) {
            (activity as? AppCompatActivity)?.supportActionBar?.elevation = elevation.dp * resources.displayMetrics.density
        }
    }
}
