package com.torlanix.ui

/** The list a product card is shown in, named in the card's click analytics. */
open class ProductCardListMode(val listName: String)

class HotSaleRankingListMode : ProductCardListMode("hot_sale_ranking")
