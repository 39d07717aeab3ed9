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
 * response.b().
 */
@StabilityInferred(parameters = 1)
internal class CmsBoardAParser : ICmsDataParser {

    override fun parse(response: CmsModuleResponse): List<CmsModuleWrapper<CmsStaffBoard>> {
        val attrs = response.a() as BoardAAttributesDTO
        // A missing module key becomes "".
        val moduleKey = response.c() ?: ""
        val spaceInfo = attrs
            .b()
            ?.let {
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
                CmsTitle.Builder()
                    .title(it.a())
                    .isTurnOn(it.d())
                    .cmsSpaceInfo(spaceInfo)
                    .textStyle(
                        CmsTitleTextStyle(
                            fontSize = it.b().c(),
                            bold = it.b().b(),
                            underline = it.b().a()
                        )
                    )
                    .build()
            }
            ?: CmsTitle.Builder()
                .build()

        // This cast is unchecked. An element of another type fails only when it is passed to
        // StaffBoardCardData.of. A null list gives no cards.
        val list = response.b() as List<BoardDataDTO>?
        val staffBoardCardDataList = list?.map {
            StaffBoardCardData.of(it)
        } ?: emptyList()

        // Without the attribute block, forwardUrl is "" and validateStrList is empty.
        val cmsData =
            CmsStaffBoard(
                title = title!!,
                dataList = staffBoardCardDataList,
                forwardUrl = attrs.a()?.b() ?: "",
                validateStrList = attrs.a()?.a() ?: emptyList(),
                moduleKey = moduleKey,
                spaceInfo = spaceInfo
            )
        return listOf(CmsModuleWrapper(cmsData, CmsModuleEnum.BoardA))
    }
}
