package com.torlanix.data.bffmodel.staffboard

/** A staff member's outfit post that shows a sale page; it opens the staff board's web page. */
class StaffBoardCardData(private val id: String = "", val title: String = "") {
    fun getId(): String = id
}
