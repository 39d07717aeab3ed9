package com.torlanix.navigationpage

import android.os.Bundle

/** The side-bar row being handled: what it opens, its arguments and its position, and whether it is in progress. */
class SidebarViewHandleItemClickHelper {
    private var navigateName = ""
    private var bundle: Bundle? = null
    private var position = -1
    private var processing = false

    fun setItem(navigateName: String, bundle: Bundle?, position: Int) {
        this.navigateName = navigateName
        this.bundle = bundle
        this.position = position
    }

    fun setProcessing(processing: Boolean) {
        this.processing = processing
    }

    fun getNavigateName() = navigateName
    fun getBundle() = bundle
    fun getPosition() = position
}
