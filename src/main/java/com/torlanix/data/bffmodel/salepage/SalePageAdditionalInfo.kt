package com.torlanix.data.bffmodel.salepage

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The second screen's texts of a sale page: its description (HTML), notice and spec table ([infoList]). */
class SalePageAdditionalInfo(
    val description: HtmlContent = HtmlContent(),
    val notice: HtmlContent = HtmlContent(),
    val infoList: List<NotKeyProperty> = emptyList(),
)

class HtmlContent(val content: String = "")

/** The shop's best sellers beside a sale page. */
class SalePageHotList(val salePageIds: List<Int> = emptyList())

/** A category a sale page is also listed in; the second screen links to it. */
@Parcelize
class RelatedCategory(val categoryId: Int = 0, val name: String = "") : Parcelable

/** One row of a sale page's spec table: its title and its contents (joined when shown). */
@Parcelize
class NotKeyProperty(private val title: String = "", private val contents: List<String> = emptyList()) : Parcelable {
    /** The row's title. */
    fun title(): String = title

    /** The row's contents. */
    fun contents(): Iterable<String> = contents
}
