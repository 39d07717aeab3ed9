package com.quasatra.app.morpheus.model.aggregate

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The app's init config: its theme, its workspace and the processors its theme preloads.
 */
@Serializable
data class DCReadInitConfigTypeRaw(
    val theme: DCThemeRaw? = null,
    val workspace: DCWorkspaceRaw? = null,
    val deps: Map<String, DCProcessorRaw> = emptyMap(),
)

/**
 * @property preload ids of the processors in the init config's deps that the app spawns.
 * @property scaffold the content of the scaffold's slots.
 */
@Serializable
data class DCThemeRaw(
    val globalVar: JsonElement? = null,
    val globalStyle: JsonElement? = null,
    val i18nSource: JsonElement? = null,
    val preload: List<String>? = null,
    val scaffold: DCScaffoldRaw? = null,
)

/**
 * @property domain the shop's domains; the first is the app's domain.
 */
@Serializable
data class DCWorkspaceRaw(
    @Suppress("PropertyName") val _id: String? = null,
    val domain: List<String>? = null,
    val i18nDictionary: JsonElement? = null,
    val i18nSource: JsonElement? = null,
)

/**
 * The scaffold's slots; [dialog] holds the app-wide dialogs by name.
 */
@Serializable
data class DCScaffoldRaw(
    val drawer: DCScaffoldSlotRaw? = null,
    val endDrawer: DCScaffoldSlotRaw? = null,
    val bottomSheet: DCScaffoldSlotRaw? = null,
    val modal: DCScaffoldSlotRaw? = null,
    val toast: DCScaffoldSlotRaw? = null,
    val fixNavBar: DCScaffoldSlotRaw? = null,
    val appBar: DCScaffoldSlotRaw? = null,
    val bottomNavBar: DCScaffoldSlotRaw? = null,
    val dialog: Map<String, DCScaffoldSlotRaw>? = null,
)

/**
 * A slot's content: [id] of the content type [type] ("PageId", "PagePath", "PageTag" or
 * "ComponentId").
 */
@Serializable
data class DCScaffoldSlotRaw(
    val type: String? = null,
    val id: String,
)
