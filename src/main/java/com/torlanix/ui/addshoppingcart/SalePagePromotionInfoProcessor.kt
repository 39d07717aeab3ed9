package com.torlanix.ui.addshoppingcart

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.product.data.PromotionInfo
import com.torlanix.utils.ActivityNavUtils

/** Shows a sale page's promotions: the shop's web page of them, or a list of their tags. */
object SalePagePromotionInfoProcessor {
    fun openPromotionInfo(context: Context, salePageId: Int) =
        ActivityNavUtils.navigateToWeb(context, ApiClients.baseUrl().trimEnd('/') + "/V2/SalePage/Promotions/" + salePageId)

    /** The tags, highest priority first. */
    fun openPromotionList(context: Context, promotionInfoList: List<PromotionInfo>) {
        AlertDialog.Builder(context)
            .setTitle(R.string.dc_sku_promotions)
            .setItems(promotionInfoList.sortedByDescending { it.priority }.map { it.tagText }.toTypedArray(), null)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
