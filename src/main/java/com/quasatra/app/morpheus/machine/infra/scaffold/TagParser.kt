package com.quasatra.app.morpheus.machine.infra.scaffold

/**
 * Reads route tags.
 */
class TagParser {
    /**
     * The tags that name dialogs: those starting with "dialog". Each is the tag of the dialog's
     * page.
     */
    fun filterDialogTags(tags: List<String>): List<String> = tags.filter { it.startsWith(DIALOG_TAG_PREFIX) }

    private companion object {
        const val DIALOG_TAG_PREFIX = "dialog"
    }
}
