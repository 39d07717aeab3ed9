package com.torlanix.base.utils.navigator

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Puts a fragment into a container of the activity, in place of what is there (no back-stack entry). */
class FragmentNavigator private constructor() {
    private lateinit var fragment: Fragment
    private var containerId = 0

    fun setFragment(fragment: Fragment) = apply { this.fragment = fragment }

    fun setContainerId(id: Int) = apply { containerId = id }

    fun navigate(activity: Activity) {
        (activity as FragmentActivity).supportFragmentManager.beginTransaction()
            .replace(containerId, fragment)
            .commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun create() = FragmentNavigator()
    }
}
