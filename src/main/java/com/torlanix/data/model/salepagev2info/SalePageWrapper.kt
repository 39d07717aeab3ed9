package com.torlanix.data.model.salepagev2info

import com.torlanix.data.model.promotion.TargetMemberType
import com.torlanix.data.model.promotion.discount.PromotionDisplaySetting
import java.io.Serializable

/**
 * A sale page as the shop's server sends it (the product page, its SKU dialog and its bottom button read it).
 * Serializable, so that it travels in fragment arguments.
 */
class SalePageWrapper(
    val salePageId: Int = 0,
    val title: String? = null,
    /** The code that opens a hidden sale page. */
    val hiddenCode: String? = null,
    val isSalePageBundle: Boolean = false,
    /** The SKUs; one entry without a property name means the page has no choice to make. */
    val skuPropertySetList: List<SkuProperty>? = null,
    val mainImageList: List<SalePageImage> = emptyList(),
    val imageList: List<SalePageImage> = emptyList(),
    /** A [com.torlanix.data.enumator.SalePageStatus] name. */
    val statusDef: String = "Normal",
    /** The main features as an HTML list (`<ul><li>..</li></ul>`). */
    val shortDescription: String? = "",
    /** The sub features as an HTML list. */
    val subDescript: String? = "",
    val serviceTye: String? = null,
    val shopCategoryId: Int = 0,
    val shopCategoryText: String? = null,
    val price: Double = 0.0,
    /** The price before discount; shown struck through when higher than [price]. */
    val suggestPrice: Double = 0.0,
    /** When a not-yet-started page goes on sale. */
    val sellingStartDateTime: SellingDateTime? = null,
    val isHiddenSalePage: Boolean = false,
    /** A [com.torlanix.base.config.SoldOutActionType] value for sold-out pages. */
    val soldOutActionType: String? = null,
    val gifts: List<String>? = emptyList(),
    val promotions: List<Promotion> = emptyList(),
    val isPointsPayProduct: Boolean = false,
    val isAPPOnlyPromotion: Boolean = false,
    val majorList: List<MajorItem> = emptyList(),
    val freeShippingTag: String? = null,
    val isPurchaseExtra: Boolean = false,
    val canOverseaShipping: Boolean = false,
    /** The page can be bought only after it was shared. */
    val isShareToBuy: Boolean = false,
    val payProfileTypeList: ArrayList<PayProfileType> = ArrayList(),
    /** Age-restricted goods: the visitor confirms before the page shows. */
    private val restricted: Boolean = false,
    /** The other sale pages of the same group (other colours); the pager switches to them. */
    val salePageGroupList: List<SalePageGroupItem> = emptyList(),
    /** A video of the product (a YouTube link or a video file). */
    val videoUrl: String? = null,
) : Serializable {
    fun isRestricted(): Boolean = restricted

    /** Whether the visitor picks a SKU (one of several, or a named one) before buying. */
    fun hasSKU(): Boolean = skuPropertySetList.orEmpty().any { !it.PropertyNameSet.isNullOrEmpty() }
}

/** One SKU of a sale page: its id, its property name ("Red / M") and how many are left. */
class SkuProperty(val SaleProductSKUId: Int = 0, val PropertyNameSet: String? = null, val SellingQty: Int = 0) : Serializable

/** An image of a sale page: protocol-relative, without extension ("//host/images/shirt"). */
class SalePageImage(val PicUrl: String = "") : Serializable

/** The delivery of a sale page: ShippingTypeDef 7 is a regular order, 8 a partial pickup. */
class MajorItem(val ShippingTypeDef: Int = 0, val VirtualProductDisplayTypeDef: String? = null) : Serializable

class SellingDateTime(val timeLong: Long = 0L) : Serializable

/** A promotion a sale page takes part in, with the members it is for. */
class Promotion(
    val promotionId: Int = 0,
    val title: String? = null,
    val targetRegionTypeDef: String? = null,
    val promotionEngineTargetMemberType: TargetMemberType? = null,
    val promotionTargetMemberTierList: List<PromotionTargetMemberTier>? = null,
    val promotionEngineMemberCollectionId: String? = null,
    val displaySetting: PromotionDisplaySetting? = null,
) : Serializable

class PromotionTargetMemberTier(val crmShopMemberCardName: String = "") : Serializable

/** How a product page is asked for: by sale page id (Normal) or by hidden code (Hidden). */
enum class SalePageKindDef {
    Normal, Hidden, Unknown;

    companion object {
        /** A route without a kind opens a normal page; a kind the app doesn't know is [Unknown]. */
        fun from(value: String?): SalePageKindDef =
            if (value == null) Normal else entries.firstOrNull { it.name.equals(value, true) } ?: Unknown
    }
}

/** Whom a promotion's region targets. */
enum class TargetRegionType {
    CountryRegion, Unknown;

    companion object {
        fun from(value: String?): TargetRegionType = entries.firstOrNull { it.name == value } ?: Unknown
    }
}

/** A payment method of a sale page; [payProfileTypeDef] is a [com.torlanix.data.enumator.PayType] name. */
class PayProfileType(private val payProfileTypeDef: String = "", private val extraInfo: ExtraInfo? = null) : Serializable {
    fun getPayProfileTypeDef(): String = payProfileTypeDef

    fun getExtraInfo(): ExtraInfo? = extraInfo
}

/** The wallet's own icon: shown when the shop set a custom one. */
class ExtraInfo(private val customIconUrl: String? = null) : Serializable {
    fun getCustomIconUrl(): String? = customIconUrl
}

/** Another sale page of the same group, by its id and its short name ("Blue"). */
class SalePageGroupItem(val salePageId: Int = 0, val name: String = "") : Serializable
