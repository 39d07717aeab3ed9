package com.quasatra.app.morpheus.model.valueobject

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The element kinds a template node can render; a name the renderer does not know reads as
 * [Unknown].
 */
@Serializable
enum class DCElementType {
    Text, Image, Video, Carousel, Icon, MeshArea, Input, ScrollBox, Box, Flow, Row, Column, Grid,
    SwitchBox, TabSection, Button, TabScrollBox, TabLayout, Link, Dropdown, Accordion, Unknown,
}

/**
 * How a duplicate node repeats its content: over fixed item ids, or over the entries of its
 * element's mapped data.
 */
@Serializable
sealed class Items<out T> {
    /** Each id gives a child "<content>:<id>". */
    @Serializable
    @SerialName("static")
    data class Static(val value: List<String>) : Items<Nothing>()

    /** One child per entry of the mapped data; [value] is the node's raw setting, if any. */
    @Serializable
    @SerialName("dynamic")
    data class Dynamic<T>(val value: T? = null) : Items<T>()
}

/** A node without children. */
@Serializable
@SerialName("leaf")
data class DCLeafNode(
    val elementType: DCElementType = DCElementType.Unknown,
    override val modeModifier: Map<String, TemplateModeModifierContent>? = null,
) : DCNode() {
    override var style: String? = null
    override var name: String? = null
}

/** A node with one child, the node [content]. */
@Serializable
@SerialName("single")
data class SingleNode(
    val content: String,
    val elementType: DCElementType = DCElementType.Unknown,
    override val modeModifier: Map<String, TemplateModeModifierContent>? = null,
) : DCNode() {
    override var style: String? = null
    override var name: String? = null
}

/** A node that repeats its child [content] by [items]. */
@Serializable
@SerialName("duplicate")
data class DuplicateNode(
    val content: String,
    val items: Items<JsonElement>? = null,
    val elementType: DCElementType = DCElementType.Unknown,
    override val modeModifier: Map<String, TemplateModeModifierContent>? = null,
) : DCNode() {
    override var style: String? = null
    override var name: String? = null
}

/** A node with different children side by side. */
@Serializable
@SerialName("distinct")
data class DistinctNode(
    val content: List<String>,
    val elementType: DCElementType = DCElementType.Unknown,
    override val modeModifier: Map<String, TemplateModeModifierContent>? = null,
) : DCNode() {
    override var style: String? = null
    override var name: String? = null
}

/** A slot's nodes: the node holding its items and the optional previous/next controls. */
@Serializable
data class SlotItemsContent(
    val items: String,
    val prevItems: String? = null,
    val nextItems: String? = null,
)

@Serializable
data class AccordionContent(val children: String)

@Serializable
data class TabLayoutContent(val tabBar: String? = null, val tabSection: String? = null)

@Serializable
@SerialName("carousel")
data class CarouselSlotNode(
    val content: SlotItemsContent,
    val elementType: DCElementType = DCElementType.Carousel,
    override val modeModifier: Map<String, TemplateModeModifierContent>? = null,
) : DCNode() {
    override var style: String? = null
    override var name: String? = null
}

@Serializable
@SerialName("dropdown")
data class DropDownSlotNode(
    val content: SlotItemsContent,
    val elementType: DCElementType = DCElementType.Dropdown,
    override val modeModifier: Map<String, TemplateModeModifierContent>? = null,
) : DCNode() {
    override var style: String? = null
    override var name: String? = null
}

@Serializable
@SerialName("scrollBox")
data class ScrollBoxSlotNode(
    val content: SlotItemsContent,
    val elementType: DCElementType = DCElementType.ScrollBox,
    override val modeModifier: Map<String, TemplateModeModifierContent>? = null,
) : DCNode() {
    override var style: String? = null
    override var name: String? = null
}

@Serializable
@SerialName("accordion")
data class AccordionSlotNode(
    val content: AccordionContent,
    val elementType: DCElementType = DCElementType.Accordion,
    override val modeModifier: Map<String, TemplateModeModifierContent>? = null,
) : DCNode() {
    override var style: String? = null
    override var name: String? = null
}

@Serializable
@SerialName("tabLayout")
data class TabLayoutSlotNode(
    val content: TabLayoutContent,
    val elementType: DCElementType = DCElementType.TabLayout,
    override val modeModifier: Map<String, TemplateModeModifierContent>? = null,
) : DCNode() {
    override var style: String? = null
    override var name: String? = null
}

/**
 * A component template: the grid of area names ([areasTemplate], one list a row), what each area
 * shows, the styles by key and the element nodes by id.
 */
@Serializable
data class Template(
    val areasTemplate: List<List<String>> = emptyList(),
    val area: Map<String, Area?> = emptyMap(),
    val style: Map<String, Style> = emptyMap(),
    val content: Map<String, DCNode> = emptyMap(),
)

/** An area of a template grid; [content] is the id of the node it shows. */
@Serializable
data class Area(val content: String? = null)
