package com.torlanix.product

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.torlanix.base.menu.menuhelper.ProductMenuHelper
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.ui.CmsColor

/**
 * The product page's toolbar: the sale page's first image as its title (tapping it is the caller's), the
 * navigation button and the share menu. Over the image pager it is see-through (expanded); once the list has
 * scrolled past the pager, or on the second screen, it takes the shop's header colour and shows the title image
 * (collapsed).
 */
class ProductToolbarHelper(
    private val activity: Activity,
    private val toolbar: Toolbar,
    private val titleImage: ImageView,
    private val navigationClickListener: View.OnClickListener,
) {
    private var menuHelper: ProductMenuHelper? = null

    fun setMenuHelper(menuHelper: ProductMenuHelper) {
        this.menuHelper = menuHelper
    }

    fun setup() {
        (activity as? AppCompatActivity)?.let {
            it.setSupportActionBar(toolbar)
            it.supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        toolbar.addView(titleImage, Toolbar.LayoutParams(toolbar.layoutParams.height, toolbar.layoutParams.height))
        toolbar.setNavigationOnClickListener(navigationClickListener)
        applyExpandedStyle()
    }

    fun loadImage(imageLoader: ImageLoader, url: String) {
        imageLoader.displayImage(url, titleImage)
    }

    fun onScrolledToTop() = applyCollapsedStyle()

    fun onScrolledAway() = applyExpandedStyle()

    /** Takes the title image off the toolbar, before the toolbar is set up again for another sale page. */
    fun reset() {
        toolbar.removeView(titleImage)
        menuHelper = null
    }

    fun applyCollapsedStyle() {
        toolbar.setBackgroundColor(CmsColor.getInstance().headerBackgroundColor())
        titleImage.visibility = View.VISIBLE
    }

    fun applyExpandedStyle() {
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        titleImage.visibility = View.INVISIBLE
    }
}
