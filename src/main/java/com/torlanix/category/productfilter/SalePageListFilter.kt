package com.torlanix.category.productfilter

/** The filter a list offers: its product [tags] and the one chosen ([selectedTag], null: all). */
class SalePageListFilterInfo(val tags: List<String>, val selectedTag: String?)

/** A filter choice from the filter sheet: keep only products with [tag] (null: all). */
class SelectedSalePageListFilterOption(val tag: String?)

/** Gives the filter sheet the product tags of the list being shown. */
interface LoadMoreProductTagsCallbackWrapper {
    fun getProductTags(): List<String>
}

/** The fragment that holds a filter sheet: the filter it shows and where its choice goes. */
interface SalePageListFilterParent {
    fun getFilterInfo(): SalePageListFilterInfo

    fun onFilterOptionSelected(filter: SelectedSalePageListFilterOption)

    fun getProductTagsCallback(): LoadMoreProductTagsCallbackWrapper
}
