package com.torlanix.base.views.toolbartab

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.viewpager.widget.ViewPager
import com.torlanix.base.utils.ui.CmsColor

/**
 * A row of tabs over a [ViewPager], one per page with its title: a tap shows its page and the page shown marks its
 * tab in the shop's selection colour. Each tab is made from the layout of [setCustomTabView].
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    @LayoutRes private var tabLayout = 0
    @IdRes private var tabTextId = 0
    private var listener: ViewPager.OnPageChangeListener? = null
    private val tabTexts = mutableListOf<TextView>()

    init {
        orientation = HORIZONTAL
    }

    /** Each tab is [layout]; its title goes into the text view [textViewId]. */
    fun setCustomTabView(@LayoutRes layout: Int, @IdRes textViewId: Int) {
        tabLayout = layout
        tabTextId = textViewId
    }

    /** Makes a tab for each of [pager]'s pages and follows the pager. */
    fun setViewPager(pager: ViewPager) {
        removeAllViews()
        tabTexts.clear()
        val adapter = pager.adapter ?: return
        for (i in 0 until adapter.count) {
            val tab = LayoutInflater.from(context).inflate(tabLayout, this, false)
            val text = tab.findViewById<TextView>(tabTextId)
            text.text = adapter.getPageTitle(i)
            tab.setOnClickListener { pager.currentItem = i }
            addView(tab, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            tabTexts += text
        }
        pager.clearOnPageChangeListeners()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
                listener?.onPageScrolled(position, offset, offsetPixels)
            }

            override fun onPageScrollStateChanged(state: Int) {
                listener?.onPageScrollStateChanged(state)
            }

            override fun onPageSelected(position: Int) {
                mark(position)
                listener?.onPageSelected(position)
            }
        })
        mark(pager.currentItem)
    }

    private fun mark(selected: Int) {
        tabTexts.forEachIndexed { i, text ->
            text.setTextColor(if (i == selected) CmsColor.getInstance().handleColor() else DEFAULT_TEXT_COLOR)
        }
    }

    fun getTabCount(): Int = tabTexts.size

    /** The title view of tab [position]. */
    fun getTabView(position: Int): View = tabTexts[position]

    /** Also told of the pager's page changes. */
    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        this.listener = listener
    }

    private companion object {
        const val DEFAULT_TEXT_COLOR = 0xFF757575.toInt()
    }
}
