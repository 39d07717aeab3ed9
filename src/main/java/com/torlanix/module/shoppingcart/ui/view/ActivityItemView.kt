package com.torlanix.module.shoppingcart.ui.view

import android.content.Context
import android.graphics.Color
import androidx.appcompat.widget.AppCompatTextView
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.data.model.shoppingcart.v4.SalePagePromotionList
import com.torlanix.module.shoppingcart.R
import com.torlanix.module.shoppingcart.ui.checksalepage.ShoppingCartCheckSalePageAdapter

/** One promotion row of the cart: met ones in the shop's colour, the others with what is still to add. */
class ActivityItemView(context: Context) : AppCompatTextView(context) {
    /** [hasShownCanJoinActivitySalePage]: the "add more" hint was shown already, so unmet rows show their title only. */
    fun setup(
        hasShownCanJoinActivitySalePage: Boolean,
        promotion: SalePagePromotionList,
        listener: ShoppingCartCheckSalePageAdapter.OnItemClickListener,
    ) {
        setPadding(0, 8, 0, 8)
        text = when {
            promotion.isConditionMatched -> context.getString(R.string.shoppingcart_promotion_matched, promotion.title)
            hasShownCanJoinActivitySalePage -> promotion.title
            else -> context.getString(R.string.shoppingcart_promotion_add_more, promotion.title)
        }
        setTextColor(if (promotion.isConditionMatched) CmsColor.getInstance().getPrimaryColor() else Color.DKGRAY)
        setOnClickListener { listener.onPromotionClick(promotion) }
    }
}
