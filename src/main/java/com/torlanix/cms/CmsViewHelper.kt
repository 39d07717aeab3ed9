/*
 * Stateless helpers that a CMS banner view calls to read the CMS config flag, size a banner from
 * its picture's proportions and fill an ImageView with a placeholder or a no-data icon.
 */
package com.torlanix.cms

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.utils.ImageLoader
import com.torlanix.data.model.cms.model.data.CmsBannerMaterial
import com.torlanix.module.base.R

class CmsViewHelper {
    fun isCmsEnabled(): Boolean {
        return NyConfigV2.isCmsEnabled()
    }

    // Scales the picture's height to the banner width, keeping its aspect ratio
    fun calculateBannerHeight(picHeight: Int, picWidth: Int, bannerWidth: Int): Int {
        // A zero or negative picture width returns the picture height unchanged. Otherwise the
        // result is truncated, not rounded: a 600x300 picture in a 1080-wide banner gives 1080 *
        // (300/600) = 540.
        return (if (picWidth <= 0) picHeight else (bannerWidth * (picHeight.toDouble() / picWidth)).toInt())
    }

    fun hasMaterialAt(materials: List<CmsBannerMaterial?>, index: Int): Boolean {
        return when {
            // True whenever index <= size - 1, so a negative index also returns true. An empty
            // list with index 0 gives -1 >= 0, which is false.
            materials.size - 1 >= index -> true
            else -> false
        }
    }

    fun loadImage(context: Context?, imageView: ImageView, imgUrl: String?, type: ScaleType?, showDefaultImg: Boolean = true) {
        if (imgUrl != null && showDefaultImg) {
            imageView.scaleType = type
            ImageLoader.getInstance(context)
                .load(imgUrl, imageView, R.drawable.bg_default, R.drawable.bg_default)
            imageView.visibility = View.VISIBLE
        } else {
            // A null URL or showDefaultImg = false lands here: the image is centred and the
            // no-data icon is the error image. INVISIBLE, unlike GONE, keeps the view's layout
            // space.
            imageView.scaleType = ScaleType.CENTER
            ImageLoader.getInstance(context)
                .load(imgUrl, imageView, R.drawable.bg_default, com.torlanix.R.drawable.ic_cms_nodata)
            imageView.visibility = if (showDefaultImg) View.VISIBLE else View.INVISIBLE
        }
    }
}
