/*
 * Carries an optional list and index that content-list passes to descendants.
 */
package com.quasatra.app.androiduicore.presentation.context

/**
 * content-list 传递上下文数据
 * */
data class ContentListContent(
    val list: List<Any>? = null,
    val index: Int? = null,
) {
    companion object {
        val empty = ContentListContent(null, null)
    }
}
