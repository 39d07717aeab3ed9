/*
 * Shows the titles of a category's promotions that PromoteHelper counts as ongoing or upcoming,
 * one per line, and remembers the category they were set for.
 */
package com.torlanix.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.torlanix.base.helper.PromoteHelper
import com.torlanix.data.bffmodel.promotion.ShopCategoryPromotion

/** The titles of a category's ongoing and upcoming promotions, one a line. */
class SalePagePromoteBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    /**
     * The category of the last setPromotions call; it is 0 until that first call.
     */
    var categoryId = 0
        private set

    fun setPromotions(promotions: List<ShopCategoryPromotion>, categoryId: Int) {
        this.categoryId = categoryId
        // When the list is empty or every promotion has ended, the text becomes empty.
        text = promotions.filter { PromoteHelper.isOngoing(it.endAt, it.beginAt) || PromoteHelper.isUpcoming(it.endAt, it.beginAt) }
            .joinToString("\n") { it.title }
    }
}
