package com.quasatra.app.morpheus.model.valueobject

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

/**
 * A template style: size, spacing (dp), background, corner radius, how children are placed
 * ([justify] on the main axis, [items] on the cross axis: start, center, end, between, around,
 * evenly) and text settings. Colors are "#RRGGBB" or "#AARRGGBB".
 */
@Serializable
data class Style(
    val sizing: Sizing? = null,
    val margin: Spacing? = null,
    val padding: Spacing? = null,
    val backgroundColor: String? = null,
    val borderRadius: Int? = null,
    val justify: String? = null,
    val items: String? = null,
    val color: String? = null,
    val fontSize: Int? = null,
    val fontWeight: Int? = null,
)

@Serializable
data class Sizing(val width: SizeUnit? = null, val height: SizeUnit? = null)

@Serializable
data class Spacing(val top: Int = 0, val end: Int = 0, val bottom: Int = 0, val start: Int = 0)

/** A length: "auto", a percentage of the parent ("100%") or dp (a number). */
@Serializable(with = SizeUnitSerializer::class)
sealed class SizeUnit

data object AutoSizeUnit : SizeUnit()

data class PercentSizeUnit(val value: Int) : SizeUnit()

data class DpSizeUnit(val value: Float) : SizeUnit()

object SizeUnitSerializer : KSerializer<SizeUnit> {
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun serialize(encoder: Encoder, value: SizeUnit) {
        (encoder as JsonEncoder).encodeJsonElement(
            when (value) {
                AutoSizeUnit -> JsonPrimitive("auto")
                is PercentSizeUnit -> JsonPrimitive("${value.value}%")
                is DpSizeUnit -> JsonPrimitive(value.value)
            }
        )
    }

    /** Anything that is neither a number nor "N%" reads as auto. */
    override fun deserialize(decoder: Decoder): SizeUnit {
        val primitive = (decoder as JsonDecoder).decodeJsonElement() as? JsonPrimitive ?: return AutoSizeUnit
        primitive.doubleOrNull?.let { return DpSizeUnit(it.toFloat()) }
        return primitive.content.takeIf { it.endsWith("%") }?.dropLast(1)?.toIntOrNull()?.let { PercentSizeUnit(it) } ?: AutoSizeUnit
    }
}

/** How an image side is sized: "fill" the parent or a fixed dp value (a number). */
@Serializable(with = DisplayPropSerializer::class)
sealed class DisplayProp

data object FillDisplayProp : DisplayProp()

data class FixDisplayProp(val value: Float) : DisplayProp()

object DisplayPropSerializer : KSerializer<DisplayProp> {
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun serialize(encoder: Encoder, value: DisplayProp) {
        (encoder as JsonEncoder).encodeJsonElement(
            when (value) {
                FillDisplayProp -> JsonPrimitive("fill")
                is FixDisplayProp -> JsonPrimitive(value.value)
            }
        )
    }

    /** Anything but a number reads as fill. */
    override fun deserialize(decoder: Decoder): DisplayProp {
        val primitive = (decoder as JsonDecoder).decodeJsonElement() as? JsonPrimitive
        return primitive?.doubleOrNull?.let { FixDisplayProp(it.toFloat()) } ?: FillDisplayProp
    }
}
