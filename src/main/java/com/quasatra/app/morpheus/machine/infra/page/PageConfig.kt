package com.quasatra.app.morpheus.machine.infra.page

import com.quasatra.app.morpheus.model.aggregate.DCReadPageRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadRouteRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadTagRelatedTypeRawData

/**
 * A page's config, by how the page was fetched: by page id, by route path or by tag.
 */
sealed class PageConfig {
    /** The channel of the page's events, from the page section of the config. */
    abstract val channelName: String?

    data class PageRelatedType(val value: DCReadPageRelatedTypeRaw?) : PageConfig() {
        override val channelName: String?
            get() = value?.page?.channelName
    }

    data class RouteRelatedType(val value: DCReadRouteRelatedTypeRaw?) : PageConfig() {
        override val channelName: String?
            get() = value?.page?.channelName
    }

    data class PageTagRelatedType(val value: DCReadTagRelatedTypeRawData?) : PageConfig() {
        override val channelName: String?
            get() = value?.page?.channelName
    }
}
