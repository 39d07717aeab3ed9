package com.torlanix.data.bffmodel.cms

/**
 * One module of a CMS page as the BFF sends it: its attributes (the class of its module type), its data list (a
 * board's cards) and its key.
 */
class CmsModuleResponse(private val attributes: Any?, private val data: List<*>?, private val moduleKey: String?) {
    fun attributes(): Any? = attributes

    fun data(): List<*>? = data

    fun moduleKey(): String? = moduleKey
}
