package com.quasatra.app.morpheus.machine.infra.scaffoldItem

/**
 * What a scaffold item's content id names: a page by id, by route path or by tag, or a
 * component.
 */
enum class ContentIdType {
    PageId,
    PagePath,
    PageTag,
    ComponentId;

    companion object {
        /** The type named [type] (case ignored); a missing or unknown name means PageId. */
        fun from(type: String?): ContentIdType = entries.firstOrNull { it.name.equals(type, ignoreCase = true) } ?: PageId
    }
}
