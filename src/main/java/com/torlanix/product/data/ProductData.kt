package com.torlanix.product.data

import android.os.Parcelable
import com.torlanix.category.salepagelist.SalePageItem
import kotlinx.parcelize.Parcelize

/** The spec chart of a sale page: a web page ([url]) or its [content]/[imageUrl]. */
@Parcelize
class SpecChartViewData(
    val url: String? = null,
    val title: String? = null,
    val content: String? = null,
    val imageUrl: String? = null,
) : Parcelable

/** The spec chart as the SKU dialog links to it. */
@Parcelize
class SpecChartData(val title: String?, val content: String?, val imageUrl: String?) : Parcelable

/** One sale page of a bundle and whether it can still be bought. */
@Parcelize
class BundleInfoData(val title: String = "", val isSoldOut: Boolean = false, val isClosed: Boolean = false) : Parcelable

/** A promotion tag of a sale page in the listings; tags show highest [priority] first. */
class PromotionInfo(
    val promotionType: SalePagePromotion = SalePagePromotion.Unknown,
    val priority: Int = 0,
    val tagText: String = "",
)

/** The kinds of listing promotions the product page tags. */
enum class SalePagePromotion { RestrictedPurchasesByMember, Unknown }

/** A brand the sale page belongs to; its tag opens the brand page. */
class RelatedBrandInfo(val name: String = "")

/** The add-ons (extra purchases at a lower price) offered with a sale page. */
@Parcelize
class SalePageAddOnsInfo(private val title: String = "", private val items: List<SalePageItem> = emptyList()) : Parcelable {
    fun getTitle(): String = title

    fun getItems(): List<SalePageItem> = items
}

/**
 * What the listings add to a sale page: whether it is on promotion, its promotion tags and the price the
 * promotion gives (shown on the pager).
 */
class SalePageListingAdditionalInfo(
    val isOnPromotion: Boolean = false,
    val promotionInfoList: List<PromotionInfo> = emptyList(),
    val promotionPrice: Double? = null,
)

/** The review summary of a sale page: average rating and number of reviews. */
@Parcelize
class SalePageReviewPreview(val rating: Double = 0.0, val count: Int = 0) : Parcelable {
    companion object {
        @JvmStatic
        fun empty() = SalePageReviewPreview()
    }
}
