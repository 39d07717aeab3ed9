package com.torlanix.base.utils.navigator

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.torlanix.base.modulecontract.navigator.INavigator

/** Puts a fragment into a container of the activity, in place of what is there (no back-stack entry). */
class FragmentNavigator private constructor() : INavigator {
    private lateinit var fragment: Fragment
    private var containerId = 0
    private var clearBackStack = false

    fun setFragment(fragment: Fragment) = apply { this.fragment = fragment }

    fun setContainerId(id: Int) = apply { containerId = id }

    /** Makes [navigate] first drop the screens put on the back stack above the container (a message's target opens alone). */
    fun prepareNavigation() {
        clearBackStack = true
    }

    override fun navigate(context: Context?) {
        val manager = (context as FragmentActivity).supportFragmentManager
        if (clearBackStack) manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        manager.beginTransaction()
            .replace(containerId, fragment)
            .commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun create() = FragmentNavigator()
    }
}
