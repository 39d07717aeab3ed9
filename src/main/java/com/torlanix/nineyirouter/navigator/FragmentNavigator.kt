package com.torlanix.nineyirouter.navigator

import androidx.annotation.IdRes

/** Where a fragment route shows: a container of the current activity, or a [com.torlanix.nineyirouter.RouteFragmentActivity]. */
class FragmentNavigator {
    /** 0: no container (a host activity of its own); [DEFAULT_CONTAINER]: the current activity's content view. */
    internal var containerId = 0

    fun setContainerId(@IdRes containerId: Int) {
        this.containerId = containerId
    }

    companion object {
        /** The current activity's content view (android.R.id.content), where a flow of fragments replaces one another. */
        const val DEFAULT_CONTAINER = android.R.id.content
    }
}
