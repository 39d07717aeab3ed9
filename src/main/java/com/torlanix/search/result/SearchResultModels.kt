package com.torlanix.search.result

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the search result screen searches: the word, within a category and shipping type (empty: any). */
@Parcelize
class SearchResultFragmentArgument(val searchWord: String, val categoryId: String, val shippingType: String) : Parcelable

/** The query as it stands: the word and the product tag filter (null: all). */
data class QueryOptions(val keyword: String, val tag: String?)

/** Whether a fetch starts the list over or adds the next page. */
enum class FetchSalePageItemType { REFRESH, LOAD_MORE }
