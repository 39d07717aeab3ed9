/*
 * Turns a header module response into one CmsHeaderB wrapped as HeaderB, holding a carousel list
 * and a static banner list. Both lists follow the same path: mapMaterialToItemBuilder maps each
 * material, building its image URL from the constructor's imageRoutePath. A missing section is
 * replaced by two placeholder items from emptyItemBuilder. The extract methods then set strStatic
 * or strCarousel and build.
 */
package com.torlanix.data.model.cms.parser

import androidx.compose.runtime.internal.StabilityInferred
import com.torlanix.data.bffmodel.cms.CmsModuleResponse
import com.torlanix.data.bffmodel.cms.attribute.banner.MaterialListResponse
import com.torlanix.data.bffmodel.cms.attribute.header.HeaderAttributesResponse
import com.torlanix.data.model.cms.CmsModuleEnum
import com.torlanix.data.model.cms.model.CmsModuleWrapper
import com.torlanix.data.model.cms.model.data.CmsBannerMaterial
import com.torlanix.data.model.cms.model.data.CmsHeaderB
import com.torlanix.module.base.R

/**
 * Carousel items come from attrs.carousel() and static banner items from attrs.banner(). Each is tagged with
 * only its own GA action string.
 */
@StabilityInferred(parameters = 1)
internal class CmsHeaderBParser(
    private val imageRoutePath: String?
) : ICmsDataParser {

    /**
     * Placeholder with no image URL and a fixed 100x57 size. It has the same GA category, action,
     * label and material id as real items, but no navigation URL, index, alt text or module key.
     */
    private fun emptyItemBuilder() = CmsBannerMaterial.Builder()
        .imgUrl(null)
        .imgWidth(100)
        .imgHeight(57)
        .strStatic(null)
        .strCategory(R.string.ga_data_category_favorite_homepage)
        .strAction(R.string.ga_action_clickhomepagebanner)
        .strLabel(R.string.ga_label_brandtour)
        .materialId("Brand002")

    /**
     * A null banner or null materials list gives two placeholders from (0..1). An empty materials
     * list gives an empty list, not placeholders.
     */
    private fun extractBannerItems(attrs: HeaderAttributesResponse, moduleKey: String?): List<CmsBannerMaterial> {
        return attrs.banner()?.materials()?.map {
            mapMaterialToItemBuilder(it, moduleKey)
                .strStatic(R.string.ga_action_staticbanner)
                .strCarousel(null)
                .build()
        } ?: (0..1).map {
            // two placeholder items when no banner data
            emptyItemBuilder()
                .strStatic(R.string.ga_action_staticbanner)
                .strCarousel(null)
                .build()
        }
    }

    /**
     * Follows the same fallback rules as extractBannerItems: a null section or null materials
     * gives two placeholders, and an empty list stays empty.
     */
    private fun extractCarouselItems(attrs: HeaderAttributesResponse, moduleKey: String?): List<CmsBannerMaterial> {
        return attrs.carousel()?.materials()?.map {
            mapMaterialToItemBuilder(it, moduleKey)
                .strStatic(null)
                .strCarousel(R.string.ga_action_carouselbanner)
                .build()
        } ?: (0..1).map {
            // two placeholder items when no carousel data
            emptyItemBuilder()
                .strStatic(null)
                .strCarousel(R.string.ga_action_carouselbanner)
                .build()
        }
    }

    /**
     * The route path and imageKey() are joined directly. The result is null if either one is null.
     */
    private fun MaterialListResponse.getImageUrl(imageRoutePath: String?): String? {
        // Example: route "img/" with key "k9" gives "img/k9".
        return if (imageRoutePath != null && imageKey() != null) {
            imageRoutePath + imageKey()
        } else {
            null
        }
    }

    /**
     * size().height() is the height and size().width() the width. A missing size gives 0x0, not the placeholder's
     * 100x57.
     */
    private fun mapMaterialToItemBuilder(material: MaterialListResponse, moduleKey: String?): CmsBannerMaterial.Builder {
        // strStatic and strCarousel are left unset here; both extract methods set them before
        // build.
        return CmsBannerMaterial.Builder()
            .imgHeight(
                material.size()?.height() ?: 0
            )
            .imgWidth(
                material.size()?.width() ?: 0
            )
            .imgUrl(material.getImageUrl(imageRoutePath))
            .naviTargetUrl(material.naviUrl())
            .itemIndex(material.index())
            .moduleKey(moduleKey)
            .strCategory(R.string.ga_data_category_favorite_homepage)
            .strAction(R.string.ga_action_clickhomepagebanner)
            .strLabel(R.string.ga_label_brandtour)
            .materialId("Brand002")
            .altText(material.alt())
    }

    /**
     * Fails with a cast exception if the attributes are not header attributes.
     */
    override fun parse(response: CmsModuleResponse): List<CmsModuleWrapper<CmsHeaderB>> {
        val attrs = response.attributes() as HeaderAttributesResponse

        // The two lists are built independently. The module key goes on each real item, while
        // placeholders carry none.
        val carouselItemList = extractCarouselItems(attrs, response.moduleKey())
        val itemList = extractBannerItems(attrs, response.moduleKey())

        // No space info, title or module key is set on the module itself.
        val cmsData =
            CmsHeaderB(
                carouselItems = carouselItemList,
                items = itemList
            )
        // Each module response yields exactly one wrapper.
        return listOf(CmsModuleWrapper(cmsData, CmsModuleEnum.HeaderB))
    }
}
