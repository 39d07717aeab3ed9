package com.quasatra.app.morpheus.machine.processorunit.datastorehandler

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase

/**
 * A data-store handler unit: the event names bound to each data-store operation and the names of
 * the events it answers with.
 */
class DataStoreHandlerContext(
    override val id: String,
    override val parent: String,
    override val appGlobal: AppGlobal,
    val channelName: String,
    val bindSetDataEvent: String?,
    val bindDeleteDataEvent: String?,
    val bindEmptyDataEvent: String?,
    val bindInsertArrayDataEvent: String?,
    val bindPushArrayDataEvent: String?,
    val bindSetDataAfterEvent: String?,
    val bindDeleteDataAfterEvent: String?,
    val bindEmptyDataAfterEvent: String?,
    val bindInsertArrayDataAfterEvent: String?,
    val bindPushArrayDataAfterEvent: String?,
) : ContextBase()
