package com.torlanix.module.infomodule.ui.detail.wrapper

import com.torlanix.graphql.api.InfoModuleDetailQuery

/** One product of the item's product grid. */
class InfoCommonDetailItemListWrapper(private val product: InfoModuleDetailQuery.Product) {
    fun getProduct(): InfoModuleDetailQuery.Product = product
}
