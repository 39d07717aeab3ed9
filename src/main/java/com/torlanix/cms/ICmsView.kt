/*
 * Operations a CMS view exposes so its host fragment can forward retry clicks, pull-to-refresh,
 * resume and stop to it.
 */
package com.torlanix.cms

interface ICmsView {
    fun retry()
    fun onRefresh()
    fun onResume()
    fun onStop()
}
