package com.quasatra.app.morpheus.machine.infra.scaffoldItem

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.machine.DCMachine

/**
 * One scaffold slot and what it shows: [contentId] of [contentIdType], spawned as [contentRef]
 * (a page or a component machine).
 */
class ScaffoldItemContext(
    override val id: String,
    override val appGlobal: AppGlobal,
    @Volatile var contentIdType: ContentIdType?,
    @Volatile var contentId: String?,
) : ContextBase() {
    @Volatile
    var contentRef: DCMachine<*, *, *>? = null
}
