package com.quasatra.app.morpheus.machine.infra.page

import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.aggregate.DCPageRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadPageRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadRouteRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadTagRelatedTypeRawData
import kotlinx.serialization.json.JsonElement

/**
 * A page's config, by how the page was fetched: by page id, by route path or by tag.
 */
sealed class PageConfig {
    /** The channel of the page's events, from the page section of the config. */
    abstract val channelName: String?

    /** The page section of the config. */
    abstract val pageRaw: DCPageRaw?

    /** What the config refers to, by id. */
    abstract val deps: Map<String, JsonElement>?

    /** The page's id, under which its processor units and components are spawned. */
    val targetId: String?
        get() = pageRaw?.id

    /**
     * The same kind of config with [change] applied to its JSON; a config without a value stays
     * as it is.
     */
    abstract fun transform(change: (JsonElement) -> JsonElement): PageConfig

    data class PageRelatedType(val value: DCReadPageRelatedTypeRaw?) : PageConfig() {
        override val channelName: String?
            get() = value?.page?.channelName

        override val pageRaw: DCPageRaw?
            get() = value?.page

        override val deps: Map<String, JsonElement>?
            get() = value?.deps

        override fun transform(change: (JsonElement) -> JsonElement): PageConfig = PageRelatedType(
            value?.let { json.decodeFromJsonElement(DCReadPageRelatedTypeRaw.serializer(), change(json.encodeToJsonElement(DCReadPageRelatedTypeRaw.serializer(), it))) }
        )
    }

    data class RouteRelatedType(val value: DCReadRouteRelatedTypeRaw?) : PageConfig() {
        override val channelName: String?
            get() = value?.page?.channelName

        override val pageRaw: DCPageRaw?
            get() = value?.page

        override val deps: Map<String, JsonElement>?
            get() = value?.deps

        override fun transform(change: (JsonElement) -> JsonElement): PageConfig = RouteRelatedType(
            value?.let { json.decodeFromJsonElement(DCReadRouteRelatedTypeRaw.serializer(), change(json.encodeToJsonElement(DCReadRouteRelatedTypeRaw.serializer(), it))) }
        )
    }

    data class PageTagRelatedType(val value: DCReadTagRelatedTypeRawData?) : PageConfig() {
        override val channelName: String?
            get() = value?.page?.channelName

        override val pageRaw: DCPageRaw?
            get() = value?.page

        override val deps: Map<String, JsonElement>?
            get() = value?.deps

        override fun transform(change: (JsonElement) -> JsonElement): PageConfig = PageTagRelatedType(
            value?.let { json.decodeFromJsonElement(DCReadTagRelatedTypeRawData.serializer(), change(json.encodeToJsonElement(DCReadTagRelatedTypeRawData.serializer(), it))) }
        )
    }
}
