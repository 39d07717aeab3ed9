package com.quasatra.app.morpheus

import com.quasatra.app.morpheus.machine.infra.page.PageConfig
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw

/**
 * The config an extension script runs on: a component's or a page's.
 */
sealed class ExtensionConfig {
    data class ComponentConfigType(val componentConfig: DCReadComponentRelatedTypeRaw?) : ExtensionConfig()

    data class PageConfigType(val pageConfig: PageConfig?) : ExtensionConfig()
}
