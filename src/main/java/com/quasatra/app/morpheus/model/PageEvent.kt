package com.quasatra.app.morpheus.model

import com.quasatra.app.morpheus.model.aggregate.DCReadPageRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadRouteRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadTagRelatedTypeRawData
import kotlinx.serialization.json.JsonElement

/**
 * Actions of the page machine. The config changes address the page config by a dot path; the
 * path "EditAllConfig" stands for the whole config.
 */
sealed class PageEvent {
    data object Refetch : PageEvent()

    /** Puts [value] at [path] and rebuilds the page's components. */
    data class AddComponent(val path: String, val value: JsonElement) : PageEvent()

    /** Removes the value at [path] and rebuilds the page's components. */
    data class DeleteComponent(val path: String) : PageEvent()

    data class EditConfig(val path: String, val value: JsonElement) : PageEvent()

    data class DeleteConfig(val path: String) : PageEvent()

    data class InsertConfig(val path: String, val value: JsonElement, val index: Int) : PageEvent()

    /** Told to the fetch-after lifecycle hook when a page config by id has arrived. */
    data class GetPageRelatedConfigDone(val value: DCReadPageRelatedTypeRaw?) : PageEvent()

    data class GetRouteRelatedConfigDone(val value: DCReadRouteRelatedTypeRaw?) : PageEvent()

    data class GetTagRelatedConfigDone(val value: DCReadTagRelatedTypeRawData?) : PageEvent()
}
