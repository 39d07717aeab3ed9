package com.torlanix.data.model.cms.parser

import androidx.compose.runtime.internal.StabilityInferred
import com.torlanix.data.bffmodel.cms.CmsModuleResponse
import com.torlanix.data.bffmodel.cms.attribute.blog.BlogAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.blog.BlogItemResponse
import com.torlanix.data.bffmodel.cms.attribute.blog.BlogVideoInfoReponse
import com.torlanix.data.bffmodel.cms.attribute.common.MobileImageInfoResponse
import com.torlanix.data.model.cms.CmsModuleEnum
import com.torlanix.data.model.cms.model.CmsModuleWrapper
import com.torlanix.data.model.cms.model.data.CmsBlogImageInfo
import com.torlanix.data.model.cms.model.data.CmsBlogItem
import com.torlanix.data.model.cms.model.data.CmsBlogList
import com.torlanix.data.model.cms.model.data.CmsBlogVideoInfo
import com.torlanix.data.model.cms.model.data.CmsMobileImageInfo
import com.torlanix.data.model.cms.model.data.CmsSpaceInfo
import com.torlanix.data.model.cms.model.data.CmsTitle
import com.torlanix.data.model.cms.model.data.CmsTitleTextStyle

/**
 * Turns one blog A module into exactly one wrapped CmsBlogList. imageRoutePath is put in front of
 * each picture's image key. When it is null, picture items get no mobile image URL.
 */
@StabilityInferred(parameters = 1)
internal class CmsBlogAParser(
    private val imageRoutePath: String?
) : ICmsDataParser {

    private fun convertBlogVideoInfoReponse(blogVideoInfoReponse: BlogVideoInfoReponse?): CmsBlogVideoInfo? {
        return blogVideoInfoReponse?.let {
            CmsBlogVideoInfo(
                width = it.c(),
                height = it.b(),
                url = it.a()
            )
        }
    }

    private fun convertMobileImageInfoResponse(mobileImageInfoResponse: MobileImageInfoResponse?): CmsMobileImageInfo? {
        return mobileImageInfoResponse?.let {
            CmsMobileImageInfo(it.b(), it.a())
        }
    }

    /**
     * Plain string join with no separator added. For example, "/img/" plus "a.jpg" gives
     * "/img/a.jpg". Returns null when the path or the key is missing.
     */
    private fun BlogItemResponse.getImageUrl(imageRoutePath: String?): String? {
        return if (imageRoutePath != null && c()?.a() != null) {
            imageRoutePath + c()?.a()
        } else {
            null
        }
    }

    /**
     * Needs the exact lowercase "picture" and image info that is present. A picture type without
     * image info counts as no picture.
     */
    private fun BlogItemResponse.isPicture(): Boolean {
        return g() == "picture" && c() != null
    }

    override fun parse(response: CmsModuleResponse): List<CmsModuleWrapper<CmsBlogList>> {
        // Throws ClassCastException when the module carries another attribute type.
        val attrs = response.a() as BlogAttributesResponse

        val spaceInfo = attrs
            .b()
            ?.let {
                // Theme falls back to "default" here. When the whole block is missing, the
                // no-argument CmsSpaceInfo() is used instead.
                CmsSpaceInfo(
                    theme = it.h() ?: "default",
                    bgColor = it.a(),
                    marginTop = it.e(),
                    marginBottom = it.g(),
                    marginLeft = it.f(),
                    marginRight = it.d(),
                )
            }
            ?: CmsSpaceInfo()
        val title = attrs
            .c()
            ?.let {
                // The title reuses the module's spaceInfo, so both follow the same margins and
                // colour.
                CmsTitle.Builder()
                    .title(it.a())
                    .isTurnOn(it.d())
                    .cmsSpaceInfo(spaceInfo)
                    .textStyle(
                        CmsTitleTextStyle(
                            fontSize = it.b()
                                .c(),
                            bold = it.b()
                                .b(),
                            underline = it.b()
                                .a()
                        )
                    )
                    .build()
            }
            ?: CmsTitle.Builder()
                .build()
        // Null entries are dropped, and a missing list becomes empty, so blogItemList is never
        // null.
        val list = attrs.a()?.filterNotNull()?.map { blogItemResponse ->
            CmsBlogItem.Builder()
                .articleIntro(blogItemResponse.a())
                .articleTitle(blogItemResponse.b())
                .imageInfo(
                    // only init builder when mediaType = picture
                    if (blogItemResponse.isPicture()) {
                        CmsBlogImageInfo.Builder()
                            .imageUrlMobile(blogItemResponse.getImageUrl(imageRoutePath))
                            .materialKey(blogItemResponse.c()?.b())
                            .mobileImageInfo(convertMobileImageInfoResponse(blogItemResponse.c()?.c()))
                            .build()
                    } else {
                        // Video and any other non-picture items carry no imageInfo. Their media
                        // goes through videoInfo instead.
                        null
                    }
                )
                .isEnableTag(blogItemResponse.k())
                .itemIndex(blogItemResponse.d())
                .itemKey(blogItemResponse.e())
                .linkUrl(blogItemResponse.f())
                .mediaType(blogItemResponse.g())
                .tagText(blogItemResponse.h())
                .videoInfo(convertBlogVideoInfoReponse(blogItemResponse.i()))
                .isEnableArticleIntro(blogItemResponse.j())
                .build()
        } ?: emptyList()
        val cmsData =
            CmsBlogList(
                title = title!!,
                spaceInfo = spaceInfo,
                blogItemList = list,
                moduleKey = response.c()
            )

        // Always returns a single wrapper, even when the item list is empty.
        return listOf(CmsModuleWrapper(cmsData, CmsModuleEnum.BlogA))
    }
}
