/*
 * Turns a blog module response into a single CmsBlogList wrapped as BlogA. parse casts the
 * attributes to BlogAttributesResponse. It builds the space info first because the title builder
 * takes it. It then maps each non-null blog item into a CmsBlogItem. The private helpers convert
 * the nested video and mobile image sizes and build the image URL from the constructor's
 * imageRoutePath, and image info is attached only to items that pass isPicture.
 */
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
 * imageRoutePath is the prefix for item image URLs. When it is null no item gets an image URL,
 * though picture items still get their material key and mobile size.
 */
@StabilityInferred(parameters = 1)
internal class CmsBlogAParser(
    private val imageRoutePath: String?
) : ICmsDataParser {

    /**
     * A null response gives null; otherwise width, height and url are copied one to one.
     */
    private fun convertBlogVideoInfoReponse(blogVideoInfoReponse: BlogVideoInfoReponse?): CmsBlogVideoInfo? {
        return blogVideoInfoReponse?.let {
            CmsBlogVideoInfo(
                width = it.width(),
                height = it.height(),
                url = it.url()
            )
        }
    }

    /**
     * Only the size is kept. A null response gives null, so the item's image info then has no
     * mobile size.
     */
    private fun convertMobileImageInfoResponse(mobileImageInfoResponse: MobileImageInfoResponse?): CmsMobileImageInfo? {
        return mobileImageInfoResponse?.let {
            CmsMobileImageInfo(it.width(), it.height())
        }
    }

    /**
     * Plain concatenation with no separator added, so route "img/" and key "a1" give "img/a1". If
     * either part is null the result is null.
     */
    private fun BlogItemResponse.getImageUrl(imageRoutePath: String?): String? {
        return if (imageRoutePath != null && image()?.key() != null) {
            imageRoutePath + image()?.key()
        } else {
            null
        }
    }

    /**
     * The match on "picture" is exact and case-sensitive. A picture item with no image object does
     * not count, so it gets no image info.
     */
    private fun BlogItemResponse.isPicture(): Boolean {
        return mediaType() == "picture" && image() != null
    }

    override fun parse(response: CmsModuleResponse): List<CmsModuleWrapper<CmsBlogList>> {
        // Fails with a cast exception if the module's attributes are not blog attributes.
        val attrs = response.attributes() as BlogAttributesResponse

        // Missing space settings give a default CmsSpaceInfo, and present settings with no theme
        // fall back to "default".
        val spaceInfo = attrs
            .space()
            ?.let {
                CmsSpaceInfo(
                    theme = it.theme() ?: "default",
                    bgColor = it.bgColor(),
                    marginTop = it.marginTop(),
                    marginBottom = it.marginBottom(),
                    marginLeft = it.marginLeft(),
                    marginRight = it.marginRight(),
                )
            }
            ?: CmsSpaceInfo()
        // Must run after spaceInfo, which it embeds. Without title settings an empty builder
        // result is used.
        val title = attrs
            .title()
            ?.let {
                CmsTitle.Builder()
                    .title(it.title())
                    .isTurnOn(it.isTurnOn())
                    .cmsSpaceInfo(spaceInfo)
                    .textStyle(
                        CmsTitleTextStyle(
                            fontSize = it.textStyle()
                                .fontSize(),
                            bold = it.textStyle()
                                .bold(),
                            underline = it.textStyle()
                                .underline()
                        )
                    )
                    .build()
            }
            ?: CmsTitle.Builder()
                .build()
        // Null entries are dropped and order is kept, so itemIndex comes from the response and not
        // from list position. A missing list gives no items.
        val list = attrs.items()?.filterNotNull()?.map { blogItemResponse ->
            CmsBlogItem.Builder()
                .articleIntro(blogItemResponse.articleIntro())
                .articleTitle(blogItemResponse.articleTitle())
                .imageInfo(
                    // only init builder when mediaType = picture
                    if (blogItemResponse.isPicture()) {
                        CmsBlogImageInfo.Builder()
                            .imageUrlMobile(blogItemResponse.getImageUrl(imageRoutePath))
                            .materialKey(blogItemResponse.image()?.materialKey())
                            .mobileImageInfo(convertMobileImageInfoResponse(blogItemResponse.image()?.mobileImageInfo()))
                            .build()
                    } else {
                        null
                    }
                )
                .isEnableTag(blogItemResponse.isEnableTag())
                .itemIndex(blogItemResponse.itemIndex())
                .itemKey(blogItemResponse.itemKey())
                .linkUrl(blogItemResponse.linkUrl())
                .mediaType(blogItemResponse.mediaType())
                .tagText(blogItemResponse.tagText())
                .videoInfo(convertBlogVideoInfoReponse(blogItemResponse.videoInfo()))
                .isEnableArticleIntro(blogItemResponse.isEnableArticleIntro())
                .build()
        } ?: emptyList()
        // moduleKey is passed through as is, even when null.
        val cmsData =
            CmsBlogList(
                title = title!!,
                spaceInfo = spaceInfo,
                blogItemList = list,
                moduleKey = response.moduleKey()
            )

        // Each module response yields exactly one wrapper.
        return listOf(CmsModuleWrapper(cmsData, CmsModuleEnum.BlogA))
    }
}
