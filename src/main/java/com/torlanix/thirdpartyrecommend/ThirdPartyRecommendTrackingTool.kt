/*
 * Sends one click event per tapped recommended product. It passes the tracking source, the fixed
 * label "recommend_product", the card's title and its sale-page id as text, with two null fields.
 */
package com.torlanix.thirdpartyrecommend

import com.torlanix.analytics.AnalyticsManager
import com.torlanix.data.model.recommendprodcut.RecommendProductTrackingInfo
import com.torlanix.productcard.data.ProductCardSalePageInfo

/** Reports taps on recommended products. */
class ThirdPartyRecommendTrackingTool {
    fun trackClick(info: ProductCardSalePageInfo, trackingInfo: RecommendProductTrackingInfo) {
        AnalyticsManager.getInstance().trackClickEvent(trackingInfo.source, "recommend_product", info.title, null, info.salePageId.toString(), null)
    }
}
