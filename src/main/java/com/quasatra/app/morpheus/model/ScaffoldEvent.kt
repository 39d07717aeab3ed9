package com.quasatra.app.morpheus.model

/**
 * Actions of the scaffold machine.
 */
sealed class ScaffoldEvent {
    /**
     * Pushes a body view. Its content is [contentId] (the view id when absent) of the content
     * type [type] ("PageId", "PagePath", "PageTag" or "ComponentId").
     */
    data class CreateView(val id: String?, val type: String? = null, val contentId: String? = null) : ScaffoldEvent()

    data class DestroyView(val bodyId: String) : ScaffoldEvent()

    /** Creates the dialogs named by [dialogTags] for the body whose item id is [key]. */
    data class CreateBodyDialogs(val key: String, val dialogTags: List<String>) : ScaffoldEvent()

    data class HideBodyDialogs(val key: String) : ScaffoldEvent()

    data class ShowBodyDialogs(val key: String) : ScaffoldEvent()
}
