package com.torlanix.data.bffmodel.hotsale

import com.torlanix.graphql.api.HotSaleRankingListQuery

/** One product of the hot-sale ranking. */
class HotSaleData(val salePageId: Int, val title: String, val price: Double?, val picUrl: String?) {
    companion object {
        /** The ranking's products in the server's order; entries without a sale page id are left out. */
        fun getHotSaleDataList(list: List<HotSaleRankingListQuery.HotSaleRankingList>): List<HotSaleData> =
            list.mapNotNull { item -> item.salePageId?.let { HotSaleData(it, item.title.orEmpty(), item.price, item.picUrl) } }
    }
}
