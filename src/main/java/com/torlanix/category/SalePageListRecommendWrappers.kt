package com.torlanix.category

import com.torlanix.thirdpartyrecommend.data.RecommendProductWrapper

/** Recommendation A: shown above a category's products. */
class SalePageListRecommendProductAWrapper(val recommendData: RecommendProductWrapper)

/** Recommendation B: shown under a category's last products; [isLoadMore] for a further page of it. */
class SalePageListRecommendProductBWrapper(val isLoadMore: Boolean, val recommendData: RecommendProductWrapper)
