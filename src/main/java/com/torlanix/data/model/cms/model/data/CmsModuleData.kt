/*
 * View models for CMS modules: spacing, titles, blog A and B articles, staff boards, header
 * banners and their picture and video sizes. Larger types hold smaller ones. A CmsBlogList, for
 * example, holds a CmsTitle, a CmsSpaceInfo and CmsBlogItem entries, and a CmsHeaderB holds two
 * CmsBannerMaterial lists. Titles, blog items, blog images and banners are filled through nested
 * Builders. Their setters return the builder for chaining, and their build() passes the current
 * values to the constructor. Every property is a read-only val, so a built object's properties
 * cannot be reassigned.
 */
package com.torlanix.data.model.cms.model.data

import com.torlanix.data.bffmodel.staffboard.StaffBoardCardData

/** A module's space: [theme], background colour and margins in dp. */
class CmsSpaceInfo(
    val theme: String = "default",
    val bgColor: String? = null,
    val marginTop: Int? = null,
    val marginBottom: Int? = null,
    val marginLeft: Int? = null,
    val marginRight: Int? = null,
)

/**
 * Its parameter order (fontSize, bold, underline) is the reverse of TextStyleResponse's, so a
 * mapping must pass values by name or in this order.
 */
class CmsTitleTextStyle(val fontSize: Int, val bold: Boolean, val underline: Boolean)

/** A module's title; it shows when [isTurnOn]. */
class CmsTitle(val title: String?, val isTurnOn: Boolean, val cmsSpaceInfo: CmsSpaceInfo?, val textStyle: CmsTitleTextStyle?) {
    /**
     * Starts with a null title, false visibility and no space or style, so build() without setters
     * yields a hidden, empty title.
     */
    class Builder {
        private var title: String? = null
        private var isTurnOn = false
        private var cmsSpaceInfo: CmsSpaceInfo? = null
        private var textStyle: CmsTitleTextStyle? = null

        fun title(title: String?) = apply { this.title = title }
        /**
         * A null input is stored as false, so an absent flag hides the title.
         */
        fun isTurnOn(isTurnOn: Boolean?) = apply { this.isTurnOn = isTurnOn ?: false }
        fun cmsSpaceInfo(cmsSpaceInfo: CmsSpaceInfo) = apply { this.cmsSpaceInfo = cmsSpaceInfo }
        fun textStyle(textStyle: CmsTitleTextStyle) = apply { this.textStyle = textStyle }
        /**
         * Each call builds a new CmsTitle from the current values; the builder stays usable and
         * keeps those values.
         */
        fun build() = CmsTitle(title, isTurnOn, cmsSpaceInfo, textStyle)
    }
}

/** A blog A module: its title and articles. */
class CmsBlogList(val title: CmsTitle, val spaceInfo: CmsSpaceInfo, val blogItemList: List<CmsBlogItem>, val moduleKey: String?)

/** One article: its texts, picture or video, tag and link. */
class CmsBlogItem(
    val articleIntro: String?,
    val articleTitle: String?,
    val imageInfo: CmsBlogImageInfo?,
    val isEnableTag: Boolean,
    val itemIndex: Int?,
    val itemKey: String?,
    val linkUrl: String?,
    val mediaType: String?,
    val tagText: String?,
    val videoInfo: CmsBlogVideoInfo?,
    val isEnableArticleIntro: Boolean,
) {
    /**
     * Both enable flags start false and every other field starts null.
     */
    class Builder {
        private var articleIntro: String? = null
        private var articleTitle: String? = null
        private var imageInfo: CmsBlogImageInfo? = null
        private var isEnableTag = false
        private var itemIndex: Int? = null
        private var itemKey: String? = null
        private var linkUrl: String? = null
        private var mediaType: String? = null
        private var tagText: String? = null
        private var videoInfo: CmsBlogVideoInfo? = null
        private var isEnableArticleIntro = false

        fun articleIntro(value: String?) = apply { articleIntro = value }
        fun articleTitle(value: String?) = apply { articleTitle = value }
        fun imageInfo(value: CmsBlogImageInfo?) = apply { imageInfo = value }
        /**
         * Null becomes false here, as in isEnableArticleIntro below.
         */
        fun isEnableTag(value: Boolean?) = apply { isEnableTag = value ?: false }
        fun itemIndex(value: Int?) = apply { itemIndex = value }
        fun itemKey(value: String?) = apply { itemKey = value }
        fun linkUrl(value: String?) = apply { linkUrl = value }
        fun mediaType(value: String?) = apply { mediaType = value }
        fun tagText(value: String?) = apply { tagText = value }
        fun videoInfo(value: CmsBlogVideoInfo?) = apply { videoInfo = value }
        fun isEnableArticleIntro(value: Boolean?) = apply { isEnableArticleIntro = value ?: false }
        /**
         * Arguments follow the constructor's order. A reordered call would put strings into the
         * wrong String? slots without any compile error.
         */
        fun build() = CmsBlogItem(articleIntro, articleTitle, imageInfo, isEnableTag, itemIndex, itemKey, linkUrl, mediaType, tagText,
            videoInfo, isEnableArticleIntro)
    }
}

/** An article's picture: its address on phones, material key and size. */
class CmsBlogImageInfo(val imageUrlMobile: String?, val materialKey: String?, val mobileImageInfo: CmsMobileImageInfo?) {
    /**
     * Every field starts null, so an unset image has no address, key or size.
     */
    class Builder {
        private var imageUrlMobile: String? = null
        private var materialKey: String? = null
        private var mobileImageInfo: CmsMobileImageInfo? = null

        fun imageUrlMobile(value: String?) = apply { imageUrlMobile = value }
        fun materialKey(value: String?) = apply { materialKey = value }
        fun mobileImageInfo(value: CmsMobileImageInfo?) = apply { mobileImageInfo = value }
        fun build() = CmsBlogImageInfo(imageUrlMobile, materialKey, mobileImageInfo)
    }
}

/**
 * Width comes first here, while MobileImageInfoResponse takes height first, so converting between
 * them must match values by name.
 */
class CmsMobileImageInfo(val width: Int?, val height: Int?)

/**
 * Every value may be null, so a video may lack a size or an address.
 */
class CmsBlogVideoInfo(val width: Int?, val height: Int?, val url: String?)

/** A blog B module: its title and its HTML with a button's link. */
class CmsBlogB(val title: CmsTitle, val moduleKey: String?, val detail: CmsBlogBDetail, val spaceInfo: CmsSpaceInfo)

/**
 * Both strings are non-null, so a mapper must supply a value even when the response has none.
 */
class CmsBlogBDetail(val contents: String, val buttonUrl: String)

/** A staff board A module: its title, staff cards and "more" link. */
class CmsStaffBoard(
    val title: CmsTitle,
    val dataList: List<StaffBoardCardData>,
    val forwardUrl: String,
    val validateStrList: List<String>,
    val moduleKey: String,
    val spaceInfo: CmsSpaceInfo,
)

/** A header B module: its carousel and its static banners. */
class CmsHeaderB(val carouselItems: List<CmsBannerMaterial>, val items: List<CmsBannerMaterial>)

/** A banner: its picture and size, link, and the analytics strings (resource ids) of a tap on it. */
class CmsBannerMaterial(
    val imgUrl: String?,
    val imgWidth: Int,
    val imgHeight: Int,
    val strStatic: Int?,
    val strCarousel: Int?,
    val strCategory: Int,
    val strAction: Int,
    val strLabel: Int,
    val materialId: String,
    val naviTargetUrl: String?,
    val itemIndex: Int?,
    val moduleKey: String?,
    val altText: String?,
) {
    /**
     * Unset size and analytics values default to 0 and materialId to an empty string. A builder
     * given only imgUrl therefore yields a 0×0 banner with strCategory, strAction and strLabel all
     * 0.
     */
    class Builder {
        private var imgUrl: String? = null
        private var imgWidth = 0
        private var imgHeight = 0
        private var strStatic: Int? = null
        private var strCarousel: Int? = null
        private var strCategory = 0
        private var strAction = 0
        private var strLabel = 0
        private var materialId = ""
        private var naviTargetUrl: String? = null
        private var itemIndex: Int? = null
        private var moduleKey: String? = null
        private var altText: String? = null

        fun imgUrl(value: String?) = apply { imgUrl = value }
        fun imgWidth(value: Int) = apply { imgWidth = value }
        fun imgHeight(value: Int) = apply { imgHeight = value }
        /**
         * Of the analytics ids, only these two accept null.
         */
        fun strStatic(value: Int?) = apply { strStatic = value }
        fun strCarousel(value: Int?) = apply { strCarousel = value }
        fun strCategory(value: Int) = apply { strCategory = value }
        fun strAction(value: Int) = apply { strAction = value }
        fun strLabel(value: Int) = apply { strLabel = value }
        fun materialId(value: String) = apply { materialId = value }
        fun naviTargetUrl(value: String?) = apply { naviTargetUrl = value }
        fun itemIndex(value: Int?) = apply { itemIndex = value }
        fun moduleKey(value: String?) = apply { moduleKey = value }
        fun altText(value: String?) = apply { altText = value }
        /**
         * Passes the current values in constructor order. Calling it again after changing a setter
         * yields a second banner and leaves the first unchanged.
         */
        fun build() = CmsBannerMaterial(imgUrl, imgWidth, imgHeight, strStatic, strCarousel, strCategory, strAction, strLabel, materialId,
            naviTargetUrl, itemIndex, moduleKey, altText)
    }
}
