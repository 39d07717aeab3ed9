package com.quasatra.app.morpheus.model

/**
 * Actions of a scaffold item machine.
 */
sealed class ScaffoldItemEvent {
    /** The content to show: [id] of the content type [type] (see ContentIdType.from). */
    data class ContentItem(val id: String, val type: String?)

    data class ApplyContent(val item: ContentItem) : ScaffoldItemEvent()

    data class ApplyRouteContent(val path: String, val lang: String?) : ScaffoldItemEvent()

    data object Hide : ScaffoldItemEvent() {
        /** The bus event name of this action. */
        const val type = "HIDE"
    }

    data object Show : ScaffoldItemEvent()
}
