package com.torlanix.category

import com.torlanix.productcard.repo.DefaultProductCardDataSource

/** The cards of a category list, with the analytics source of its clicks and the card version it draws. */
class SalePageListMultiProductCardDataSource : DefaultProductCardDataSource() {
    var sourceType: String = ""
        private set
    var isNewVersionCard = false
        private set

    fun setSourceType(type: String) {
        sourceType = type
    }

    fun setEnableNewVersionSalePageCard(enabled: Boolean) {
        isNewVersionCard = enabled
    }
}
