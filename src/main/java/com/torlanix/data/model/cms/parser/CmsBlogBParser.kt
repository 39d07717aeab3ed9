/*
 * Turns a blog-B module response into one CmsBlogB wrapped as BlogB. parse casts the attributes,
 * builds the space info, and then builds the title that embeds it. It fills the detail with the
 * response's HTML contents. When those are null or empty, it uses a default HTML block made from
 * two string resources instead.
 */
package com.torlanix.data.model.cms.parser

import androidx.compose.runtime.internal.StabilityInferred
import com.torlanix.TorlaNixApp
import com.torlanix.data.bffmodel.cms.CmsModuleResponse
import com.torlanix.data.bffmodel.cms.attribute.blog.BlogBAttributesResponse
import com.torlanix.data.model.cms.CmsModuleEnum
import com.torlanix.data.model.cms.model.CmsModuleWrapper
import com.torlanix.data.model.cms.model.data.CmsBlogB
import com.torlanix.data.model.cms.model.data.CmsBlogBDetail
import com.torlanix.data.model.cms.model.data.CmsSpaceInfo
import com.torlanix.data.model.cms.model.data.CmsTitle
import com.torlanix.data.model.cms.model.data.CmsTitleTextStyle

/**
 * Builds one CmsBlogB per module. It reads the default text from app resources, so the app
 * (TorlaNixApp.getAppResources()) must already be available when parse runs.
 */
@StabilityInferred(parameters = 1)
internal class CmsBlogBParser : ICmsDataParser {

    override fun parse(response: CmsModuleResponse): List<CmsModuleWrapper<CmsBlogB>> {
        val attrs = response.attributes() as BlogBAttributesResponse

        // Unlike the other parsers here, a space block without a theme falls back to "custom". No
        // space block at all gives a default CmsSpaceInfo.
        val spaceInfo = attrs
            .space()
            ?.let {
                CmsSpaceInfo(
                    theme = it.theme() ?: "custom",
                    bgColor = it.bgColor(),
                    marginTop = it.marginTop(),
                    marginBottom = it.marginBottom(),
                    marginLeft = it.marginLeft(),
                    marginRight = it.marginRight(),
                )
            }
            ?: CmsSpaceInfo()
        // Built after spaceInfo because the title carries it. Without title settings an empty
        // builder result is used.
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

        // The resources are read and the default HTML is built on every call, even when the
        // response has its own contents.
        val app = TorlaNixApp.getAppResources()
        val cmsBlogDefualtString = app.getString(com.torlanix.R.string.cms_blogb_default_title)
        val cmsBlogDefaultContent = app.getString(com.torlanix.R.string.cms_blogb_default_content)

        // trimMargin strips each line up to and including its leading '|' and drops the blank
        // first and last lines. What remains is two paragraphs: the default title in bold at 18px
        // and the default content at 14px.
        val defaultDetailContent = """
                |<p>
                |    <strong style="font-size:18px">
                |        $cmsBlogDefualtString
                |    </strong>
                |</p>
                |<p>
                |    <span style="font-size:14px">
                |        $cmsBlogDefaultContent
                |    </span>
                |</p>
                """.trimMargin()

        // let is called without ?. so it also runs when detail() is null. A null detail, null
        // contents and an empty string all give the default HTML.
        val detailContent = attrs.detail()?.contents().let {
            if (it.isNullOrEmpty()) {
                return@let defaultDetailContent
            }
            it
        }
        // A missing detail or button URL becomes an empty string, not null.
        val buttonUrl = attrs.detail()?.buttonUrl() ?: ""
        val detail = CmsBlogBDetail(
            contents = detailContent,
            buttonUrl = buttonUrl,
        )

        val cmsData = CmsBlogB(
            title = title!!,
            moduleKey = response.moduleKey(),
            detail = detail,
            spaceInfo = spaceInfo,
        )

        // Each module response yields exactly one wrapper.
        return listOf(CmsModuleWrapper(cmsData, CmsModuleEnum.BlogB))
    }
}
