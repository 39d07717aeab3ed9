package com.quasatra.app.morpheus.model.valueobject

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The model of a template element in a component config: what every element may carry (data
 * binding, tap events, link, flex settings, mode), plus its kind's own fields in the subclasses.
 * Encoded, a model carries its kind under "type".
 *
 * @property dataSource the data-store path the element listens to.
 * @property dataMapping JMESPath rules that map the data to the element's fields.
 * @property properties the key of a component property merged over the element.
 * @property clickEvents the events a tap publishes, as "<channel>.<event>" or a processor's action.
 * @property hrefValue where a tap leads: "#anchor" or an http(s) link.
 */
@Serializable
sealed class ElementModel {
    abstract val visible: Boolean
    abstract val elementType: String?
    abstract val mode: String?
    abstract val dataSource: String?
    abstract val dataMapping: List<String>?
    abstract val properties: String?
    abstract val grow: Float?
    abstract val shrink: Float?
    abstract val basis: SizeUnit?
    abstract val clickEvents: List<String>?
    abstract val actionPayload: JsonObject?
    abstract val hrefValue: String?
}

/**
 * The element kinds' common fields, plus their mode settings: [modeProviderDef] makes the element
 * pick a mode for its subtree, [modeModifier] names per mode the properties merged over it.
 */
@Serializable
sealed class BasicElementModel : ElementModel() {
    override val visible: Boolean = true
    override val elementType: String? = null
    override val mode: String? = null
    override val dataSource: String? = null
    override val dataMapping: List<String>? = null
    override val properties: String? = null
    override val grow: Float? = null
    override val shrink: Float? = null
    override val basis: SizeUnit? = null
    override val clickEvents: List<String>? = null
    override val actionPayload: JsonObject? = null
    override val hrefValue: String? = null
    val modeProviderDef: ModeProviderDef? = null
    val modeModifier: JsonObject? = null
}

@Serializable
data class ModeProviderDef(val isModeProvider: Boolean? = null, val modes: Map<String, JsonElement>? = null)

/** Spacing between children, in dp. */
@Serializable
data class Gap(val vertical: Int? = null, val horizontal: Int? = null)

@Serializable
enum class DisplayType { cover, contain }

@Serializable
enum class IndicatorType { line, dot, none }

@Serializable
enum class PreNextType { arrow, none }

@Serializable @SerialName("Text")
data class TextElementModel(val text: String? = null) : BasicElementModel()

/** [ratio] is width over height. */
@Serializable @SerialName("Image")
data class ImageElementModel(
    val src: String? = null,
    val alt: String? = null,
    val displayWidth: DisplayProp? = null,
    val displayHeight: DisplayProp? = null,
    val displayType: DisplayType? = null,
    val ratio: Float? = null,
) : BasicElementModel()

@Serializable @SerialName("Video")
data class VideoElementModel(val src: String? = null, val autoPlay: Boolean? = null, val loop: Boolean? = null) : BasicElementModel()

/** [autoPlayDelay] is in seconds. */
@Serializable @SerialName("Carousel")
data class CarouselElementModel(
    val infiniteLoop: Boolean? = null,
    val autoPlay: Boolean? = null,
    val autoPlayDelay: Long? = null,
    val indicatorType: IndicatorType? = null,
    val preNextType: PreNextType? = null,
) : BasicElementModel()

/** [name] is the glyph's name in the app's icon font; [size] in sp. */
@Serializable @SerialName("Icon")
data class IconElementModel(val name: String? = null, val size: Int? = null) : BasicElementModel()

/** Children laid out [cols] to a row. */
@Serializable @SerialName("MeshArea")
data class MeshAreaElementModel(val cols: Int? = null, val gap: Gap? = null) : BasicElementModel()

@Serializable @SerialName("Box")
data class BoxElementModel(val gap: Gap? = null) : BasicElementModel()

@Serializable @SerialName("ScrollBox")
data class ScrollBoxElementModel(val gap: Gap? = null) : BasicElementModel()

@Serializable @SerialName("Flow")
data class FlowElementModel(val gap: Gap? = null) : BasicElementModel()

@Serializable @SerialName("Row")
data class RowElementModel(val gap: Gap? = null) : BasicElementModel()

@Serializable @SerialName("Column")
data class ColumnElementModel(val gap: Gap? = null) : BasicElementModel()

@Serializable @SerialName("Grid")
data class GridElementModel(val cols: Int? = null, val gap: Gap? = null) : BasicElementModel()

/** Shows the child at [currentIndex]. */
@Serializable @SerialName("SwitchBox")
data class SwitchBoxElementModel(val currentIndex: Int? = null) : BasicElementModel()

@Serializable @SerialName("TabSection")
data class TabSectionElementModel(val gap: Gap? = null) : BasicElementModel()

@Serializable @SerialName("Button")
data class ButtonElementModel(val text: String? = null) : BasicElementModel()

@Serializable @SerialName("TabScrollBox")
data class TabScrollBoxElementModel(val gap: Gap? = null) : BasicElementModel()

@Serializable @SerialName("TabLayout")
data class TabLayoutElementModel(val gap: Gap? = null) : BasicElementModel()

@Serializable @SerialName("Link")
data class LinkElementModel(val text: String? = null) : BasicElementModel()

/**
 * A component's own model ("_self"). Its constructor parameters are its own declared properties,
 * which the renderer merges one by one with the mapped data.
 */
@Serializable @SerialName("Component")
data class ComponentElementModel(
    override val dataMapping: List<String>? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
    override val hrefValue: String? = null,
    override val visible: Boolean = true,
) : ElementModel() {
    override val elementType: String? = null
    override val mode: String? = null
    override val dataSource: String? = null
    override val properties: String? = null
    override val grow: Float? = null
    override val shrink: Float? = null
    override val basis: SizeUnit? = null
}

/**
 * Reads a model by its "elementType" ("Input" and unknown kinds read as a box), as component
 * configs carry no "type".
 */
object ElementModelSerializer : JsonContentPolymorphicSerializer<ElementModel>(ElementModel::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<ElementModel> =
        when (((element as? JsonObject)?.get("elementType") as? JsonPrimitive)?.content) {
            "Component" -> ComponentElementModel.serializer()
            "Text" -> TextElementModel.serializer()
            "Image" -> ImageElementModel.serializer()
            "Video" -> VideoElementModel.serializer()
            "Carousel" -> CarouselElementModel.serializer()
            "Icon" -> IconElementModel.serializer()
            "MeshArea" -> MeshAreaElementModel.serializer()
            "ScrollBox" -> ScrollBoxElementModel.serializer()
            "Flow" -> FlowElementModel.serializer()
            "Row" -> RowElementModel.serializer()
            "Column" -> ColumnElementModel.serializer()
            "Grid" -> GridElementModel.serializer()
            "SwitchBox" -> SwitchBoxElementModel.serializer()
            "TabSection" -> TabSectionElementModel.serializer()
            "Button" -> ButtonElementModel.serializer()
            "TabScrollBox" -> TabScrollBoxElementModel.serializer()
            "TabLayout" -> TabLayoutElementModel.serializer()
            "Link" -> LinkElementModel.serializer()
            else -> BoxElementModel.serializer()
        }
}
