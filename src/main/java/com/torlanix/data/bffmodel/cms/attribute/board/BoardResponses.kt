package com.torlanix.data.bffmodel.cms.attribute.board

import com.torlanix.data.bffmodel.cms.attribute.common.SpaceResponse
import com.torlanix.data.bffmodel.cms.attribute.common.TitleResponse

/** A staff board A module: its board settings, space and title (its cards come as the module's data). */
class BoardAAttributesDTO(private val board: BoardSettingDTO?, private val space: SpaceResponse?, private val title: TitleResponse?) {
    fun board(): BoardSettingDTO? = board
    fun space(): SpaceResponse? = space
    fun title(): TitleResponse? = title
}

/** Which cards a board takes ([validateStrList]) and where its "more" link leads. */
class BoardSettingDTO(private val validateStrList: List<String>?, private val forwardUrl: String?) {
    fun validateStrList(): List<String>? = validateStrList
    fun forwardUrl(): String? = forwardUrl
}

/** A staff member's styling card on a board. */
class BoardDataDTO(val id: String, val staffName: String?, val picUrl: String?)
