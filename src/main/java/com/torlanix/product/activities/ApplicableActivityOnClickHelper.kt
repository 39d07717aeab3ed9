package com.torlanix.product.activities

import android.content.Context
import com.torlanix.base.api.ApiClients
import com.torlanix.product.firstscreen.model.ProductApplicableActivityDetailModel
import com.torlanix.utils.ActivityNavUtils

/** Opens the shop's page of a promotion the sale page takes part in. */
class ApplicableActivityOnClickHelper {
    fun onClick(detail: ProductApplicableActivityDetailModel, context: Context) {
        ActivityNavUtils.navigateToWeb(context, ApiClients.baseUrl().trimEnd('/') + "/V2/Promotion/Detail/" + detail.promotionId)
    }
}
