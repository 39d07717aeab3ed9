package com.torlanix.thirdpartyrecommend.data

import com.torlanix.category.productcardcomponent.ProductCardEntity

/** Recommended products with the title shown above them, a banner picture and where they come from. */
class RecommendProductWrapper(
    val products: List<ProductCardEntity>,
    val titleText: String,
    val bannerUrl: String? = null,
    val authorizedSrc: String? = null,
)
