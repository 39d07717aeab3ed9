package com.torlanix.notify

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/** The notification centre's pages: each fragment is made by its class name with its page's arguments. */
@Suppress("DEPRECATION")
class NotifyFragmentPageAdapter(private val activity: Activity?, manager: FragmentManager, private val pages: List<PagerWrapper>) :
    FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = pages[position].let { page ->
        Fragment.instantiate(activity!!, page.className, page.args)
    }

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence = pages[position].getTitle()
}
