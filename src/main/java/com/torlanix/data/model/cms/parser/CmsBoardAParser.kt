/*
 * Turns a staff-board module response into one CmsStaffBoard wrapped as BoardA. parse casts the
 * attributes to read the space, title and board settings. Separately, it turns each element of
 * response.data() into a card with StaffBoardCardData.of, keeping their order.
 */
package com.torlanix.data.model.cms.parser

import androidx.compose.runtime.internal.StabilityInferred
import com.torlanix.data.bffmodel.cms.CmsModuleResponse
import com.torlanix.data.bffmodel.cms.attribute.board.BoardAAttributesDTO
import com.torlanix.data.bffmodel.cms.attribute.board.BoardDataDTO
import com.torlanix.data.bffmodel.staffboard.StaffBoardCardData
import com.torlanix.data.model.cms.CmsModuleEnum
import com.torlanix.data.model.cms.model.CmsModuleWrapper
import com.torlanix.data.model.cms.model.data.CmsSpaceInfo
import com.torlanix.data.model.cms.model.data.CmsStaffBoard
import com.torlanix.data.model.cms.model.data.CmsTitle
import com.torlanix.data.model.cms.model.data.CmsTitleTextStyle

/**
 * Builds one CmsStaffBoard per module from the attributes plus the separate data list in
 * response.data().
 */
@StabilityInferred(parameters = 1)
internal class CmsBoardAParser : ICmsDataParser {

    override fun parse(response: CmsModuleResponse): List<CmsModuleWrapper<CmsStaffBoard>> {
        val attrs = response.attributes() as BoardAAttributesDTO
        // Unlike the blog parsers, a null module key is replaced with an empty string here.
        val moduleKey = response.moduleKey() ?: ""
        // Missing space settings give a default CmsSpaceInfo, and a missing theme falls back to
        // "default".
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
        // Needs spaceInfo already built. Without title settings an empty builder result is used.
        val title = attrs
            .title()
            ?.let {
                CmsTitle.Builder()
                    .title(it.title())
                    .isTurnOn(it.isTurnOn())
                    .cmsSpaceInfo(spaceInfo)
                    .textStyle(
                        CmsTitleTextStyle(
                            fontSize = it.textStyle().fontSize(),
                            bold = it.textStyle().bold(),
                            underline = it.textStyle().underline()
                        )
                    )
                    .build()
            }
            ?: CmsTitle.Builder()
                .build()

        // This cast is unchecked. An element of another type fails only when it is passed to
        // StaffBoardCardData.of. A null list gives no cards.
        val list = response.data() as List<BoardDataDTO>?
        val staffBoardCardDataList = list?.map {
            // One card per element, in list order; an empty list gives no cards.
            StaffBoardCardData.of(it)
        } ?: emptyList()

        // A missing board block gives an empty forwardUrl and an empty validateStrList rather than
        // nulls.
        val cmsData =
            CmsStaffBoard(
                title = title!!,
                dataList = staffBoardCardDataList,
                forwardUrl = attrs.board()?.forwardUrl() ?: "",
                validateStrList = attrs.board()?.validateStrList() ?: emptyList(),
                moduleKey = moduleKey,
                spaceInfo = spaceInfo
            )
        // Each module response yields exactly one wrapper.
        return listOf(CmsModuleWrapper(cmsData, CmsModuleEnum.BoardA))
    }
}
