package com.torlanix.data.bffmodel.staffboard

import com.torlanix.data.bffmodel.cms.attribute.board.BoardDataDTO

/** A staff member's styling card: its [id] (its detail page's), the staff member's name and its picture. */
class StaffBoardCardData(val id: String, val staffName: String, val picUrl: String?) {
    companion object {
        fun of(dto: BoardDataDTO) = StaffBoardCardData(dto.id, dto.staffName.orEmpty(), dto.picUrl)
    }
}
