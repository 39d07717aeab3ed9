package com.torlanix.product.firstscreen.model

import android.content.Context
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.data.bffmodel.staffboard.StaffBoardCardData
import com.torlanix.data.model.promotion.TargetMemberType
import com.torlanix.data.model.salepage.RegularOrderProvider
import com.torlanix.data.model.salepagev2info.PayProfileType
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.membercollection.MemberCollectionMatcher
import com.torlanix.product.IProduct
import com.torlanix.product.data.BundleInfoData
import com.torlanix.product.data.RelatedBrandInfo
import com.torlanix.product.data.SalePageListingAdditionalInfo
import com.torlanix.product.data.SalePageReviewPreview
import com.torlanix.product.firstscreen.viewmodel.ProductApplicableActivityDetailViewModel
import com.torlanix.thirdpartyrecommend.data.RecommendProductWrapper

/** The first row: the images, title, price, tags and review summary of the sale page. */
class ProductViewPagerModel private constructor(
    val salePageId: Int,
    val salePage: SalePageWrapper,
    val tags: List<String>,
    val reviewPreview: SalePageReviewPreview,
    val stockQty: Int,
    val regularOrderProvider: RegularOrderProvider?,
    val listingInfo: SalePageListingAdditionalInfo?,
) : IProduct {
    companion object {
        /** The pager row of [salePage]. */
        @JvmStatic
        fun create(
            salePageId: Int,
            salePage: SalePageWrapper,
            tags: ArrayList<String>?,
            reviewPreview: SalePageReviewPreview,
            stockQty: Int,
            regularOrderProvider: RegularOrderProvider?,
            memberCollectionIds: List<String>?,
            listingInfo: SalePageListingAdditionalInfo?,
        ) = ProductViewPagerModel(salePageId, salePage, tags.orEmpty(), reviewPreview, stockQty, regularOrderProvider, listingInfo)
    }
}

/** The SKU row; disabled until the page can be bought (or shared, for share-to-buy pages). */
class ProductSKUModel(private var enabled: Boolean) : IProduct {
    fun isEnabled() = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}

class ProductDividerModel : IProduct

/** The sale pages of a bundle. */
class SalePageBundleModel(val salePageId: String, val hiddenCode: String?, val bundles: List<BundleInfoData>, val isShareToBuy: Boolean) : IProduct

/** The spec chart row. */
class ProductSpecChartModel(val title: String?) : IProduct

/** The row that opens the stock in stores. */
class ProductStoreStockModel(val title: String) : IProduct

/** The payment methods and the free-shipping tag. */
class ProductDeliveryModel(val payProfiles: ArrayList<PayProfileType>, val freeShippingTag: String?) : IProduct

/** One promotion the sale page takes part in; tapping it opens the promotion's page. */
class ProductApplicableActivityDetailModel(val promotionId: Int, val title: String) : IProduct

/** The header of the applicable promotions, with their number. */
class ProductApplicableActivityHeaderModel(val count: Int, val details: ArrayList<ProductApplicableActivityDetailModel>) : IProduct {
    fun toDetailItems(list: List<ProductApplicableActivityDetailModel>): List<ProductApplicableActivityDetailViewModel> =
        list.map { ProductApplicableActivityDetailViewModel(it) }
}

/** Picks the promotions of a sale page that this visitor may join: member-collection ones only for their members. */
class ApplicableActivityParser {
    fun parse(salePage: SalePageWrapper, context: Context, memberCollectionIds: List<String>): ArrayList<ProductApplicableActivityDetailModel>? =
        salePage.promotions.filter {
            it.promotionEngineTargetMemberType != TargetMemberType.MemberCollection ||
                MemberCollectionMatcher.isMatch(memberCollectionIds, listOfNotNull(it.promotionEngineMemberCollectionId))
        }.filter { !it.title.isNullOrEmpty() }
            .mapTo(ArrayList()) { ProductApplicableActivityDetailModel(it.promotionId, it.title.orEmpty()) }
}

/** The ad texts of the page's layout template. */
class ProductAdModel(val text: String) : IProduct

/** The add-ons offered with the sale page. */
class AddOnsModel(val salePageId: Int, val title: String, val products: List<ProductCardEntity>) : IProduct

/** The brands of the sale page; a tag opens its brand page. */
class ProductBrandTagModel(val salePageId: String, val brands: List<RelatedBrandInfo>) : IProduct

/** The smart tags of the sale page; a tag searches for itself. */
class ProductSmartTagModel(val tags: List<String>, val salePageId: Int) : IProduct

/** The recommended products, with a loading state until they arrive. */
class ProductRecommendProductModel(private var loading: Boolean, private var recommendData: RecommendProductWrapper) : IProduct {
    fun isLoading() = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun getRecommendData() = recommendData

    fun setRecommendData(data: RecommendProductWrapper) {
        recommendData = data
    }
}

/** A tapped staff board card. */
fun interface OnStaffBoardCardClick {
    fun onClick(card: StaffBoardCardData)
}

/** Staff outfits that show the sale page. */
class ProductStaffBoardModel(val title: String, val cards: List<StaffBoardCardData>, val onCardClick: OnStaffBoardCardClick) : IProduct

/** The "pull up for details" row at the end. */
class ProductPleasePullUpModel(private var visible: Boolean) : IProduct {
    fun isVisible() = visible

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }
}
