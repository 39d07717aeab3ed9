package com.torlanix.sidebar.models

import android.os.Bundle

/** A row of the side bar; [nextList] holds the rows it shows when expanded. */
interface SideBarInterface {
    val nextList: List<SideBarInterface?>?
}

/** A row that opens [navigateName] (a screen class name or a side-bar action) with [bundle]. */
open class SideBarItem(
    val title: String,
    val navigateName: String,
    val bundle: Bundle?,
    override val nextList: List<SideBarInterface?>?,
) : SideBarInterface

/** The member barcode row. */
class SideBarMemberBarCode(title: String, navigateName: String) : SideBarItem(title, navigateName, null, null)
