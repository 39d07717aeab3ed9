package com.torlanix.thirdpartyrecommend.data

import com.torlanix.category.productcardcomponent.ProductCardEntity

/** Recommended products with the title shown above them. */
class RecommendProductWrapper(val products: List<ProductCardEntity>, val titleText: String)
