package com.torlanix.branding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.torlanix.base.views.custom.TouchDetectRelativeLayout
import com.torlanix.ui.SalePagePromoteBanner

/** The branded look of a list while its category has promotions: the sale page it brands with. */
class BrandingSalePage {
    var hasActivePromotion = false
    var hasSpecialPromotion = false
}

/**
 * A list's branding: the promote banner and the bottom bar under the action bar, shown while the category has
 * an ongoing or upcoming promotion; a special (flash) promotion tints the action bar's toggle.
 */
class BrandingHelper {
    private var bottomView: View? = null
    private var promoteBanner: SalePagePromoteBanner? = null
    private var touchDetectContainer: TouchDetectRelativeLayout? = null
    private var actionBarToggle: View? = null
    private var salePage: BrandingSalePage? = null
    private var hasActivePromotion = false
    private var hasSpecialPromotion = false

    fun setBrandBottomView(view: View) {
        bottomView = view
    }

    fun setPromoteBanner(banner: SalePagePromoteBanner) {
        promoteBanner = banner
    }

    fun setTouchDetectContainer(container: TouchDetectRelativeLayout) {
        touchDetectContainer = container
    }

    fun release() {
        bottomView = null
        promoteBanner = null
        touchDetectContainer = null
        actionBarToggle = null
    }

    /** The action bar's view from [layout]; its [toggleId] shows whether branding is on. */
    fun createActionBarView(context: Context, @LayoutRes layout: Int, @IdRes toggleId: Int): View =
        LayoutInflater.from(context).inflate(layout, null).also {
            actionBarToggle = it.findViewById(toggleId)
            actionBarToggle?.isSelected = hasSpecialPromotion
        }

    fun setBrandingVisibility(visibility: Int) {
        promoteBanner?.visibility = visibility
        actionBarToggle?.visibility = visibility
    }

    fun setBottomVisibility(visibility: Int) {
        bottomView?.visibility = visibility
    }

    fun isBrandingEnabled(): Boolean = hasActivePromotion

    fun setBrandingSalePage(page: BrandingSalePage) {
        salePage = page.also { it.hasActivePromotion = hasActivePromotion; it.hasSpecialPromotion = hasSpecialPromotion }
    }

    fun setHasActivePromotion(active: Boolean) {
        hasActivePromotion = active
        salePage?.hasActivePromotion = active
    }

    fun setHasSpecialPromotion(special: Boolean) {
        hasSpecialPromotion = special
        salePage?.hasSpecialPromotion = special
        actionBarToggle?.isSelected = special
    }
}
