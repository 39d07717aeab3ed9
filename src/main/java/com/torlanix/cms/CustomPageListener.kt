package com.torlanix.cms

/** What a CMS view tells its page: the page's title and description once loaded, or why it failed. */
interface CustomPageListener {
    fun showErrorDialog(errorMessage: String)
    fun setDescription(description: String)
    fun setTitle(title: String)
}

/** A screen whose menu offers to share its page (CmsCustomPageMenuHelper's share item). */
interface OnMenuShareClickListener

/** Where a CMS view shows: a custom page of the shop. */
enum class CmsType { CustomPage }
