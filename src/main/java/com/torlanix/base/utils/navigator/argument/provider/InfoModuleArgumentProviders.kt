package com.torlanix.base.utils.navigator.argument.provider

import android.os.Bundle

private const val TARGET_TYPE = "targetType"
private const val FROM_PAGE = "fromPage"
private const val INFO_MODULE_ID = "infoModuleId"

/** The info-module list's arguments: the item type it lists and the title of the page it was opened from. */
class InfoModuleListArgumentProvider(private val bundle: Bundle?) {
    fun getTargetType(): String = bundle?.getString(TARGET_TYPE).orEmpty()

    fun getFromPage(): String = bundle?.getString(FROM_PAGE).orEmpty()

    class BundleBuilder {
        private val bundle = Bundle()

        fun setTargetType(targetType: String) = apply { bundle.putString(TARGET_TYPE, targetType) }

        fun setFromPage(fromPage: String) = apply { bundle.putString(FROM_PAGE, fromPage) }

        fun build(): Bundle = bundle
    }
}

/** The info-module detail's arguments: the item's id and type, and the title of the page it was opened from. */
class InfoModuleDetailArgumentProvider(private val bundle: Bundle?) {
    fun getInfoModuleId(): Int = bundle?.getInt(INFO_MODULE_ID) ?: 0

    fun getFromPage(): String = bundle?.getString(FROM_PAGE).orEmpty()

    fun getTargetType(): String = bundle?.getString(TARGET_TYPE).orEmpty()

    class BundleBuilder(id: Int, targetType: String, fromPage: String) {
        private val bundle = Bundle().apply {
            putInt(INFO_MODULE_ID, id)
            putString(TARGET_TYPE, targetType)
            putString(FROM_PAGE, fromPage)
        }

        fun build(): Bundle = bundle
    }
}
