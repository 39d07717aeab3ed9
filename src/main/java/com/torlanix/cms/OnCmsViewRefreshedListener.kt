package com.torlanix.cms

/**
 * Callback through which a CMS view tells its host that a refresh has finished; CustomPageFragment
 * answers by stopping its refresh indicator.
 */
interface OnCmsViewRefreshedListener {
    fun onCmsViewRefreshed()
}
