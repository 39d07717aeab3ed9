/*
 * Maps an element's type name, style and raw JSON model to the matching UI info object used for
 * rendering. jsonElementToDCElementUIInfo branches on the type string and decodes the raw JSON
 * into that branch's model class through decodeOrNull. It then passes the decoded model and the
 * style to that branch's info constructor. decodeOrNull uses the shared imported json instance and
 * turns a decoding failure into a logged null. A malformed model therefore still yields an info
 * object, holding a null model, instead of throwing. Unrecognized type names yield null.
 */
package com.quasatra.app.androiduicore.presentation.element.utils

import androidx.compose.runtime.Composable
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.leaf.DCIconInfo
import com.quasatra.app.androiduicore.ui.element.leaf.DCImageInfo
import com.quasatra.app.androiduicore.ui.element.leaf.DCTextInfo
import com.quasatra.app.androiduicore.ui.element.leaf.video.DCVideoInfo
import com.quasatra.app.androiduicore.ui.element.slot.carousel.DCCarouselInfo
import com.quasatra.app.androiduicore.ui.element.slot.scrollbox.DCScrollBoxInfo
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.DCTabLayoutInfo
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.DCTabLayoutSectionType
import com.quasatra.app.androiduicore.ui.element.xleaf.DCBoxInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCButtonInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCColumnInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCGridInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCLinkInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCRowInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCSwitchBoxInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCTabScrollBoxInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCTabSectionInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.flow.DCFlowInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.mesh.DCMeshAreaInfo
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.valueobject.BoxElementModel
import com.quasatra.app.morpheus.model.valueobject.ButtonElementModel
import com.quasatra.app.morpheus.model.valueobject.CarouselElementModel
import com.quasatra.app.morpheus.model.valueobject.ColumnElementModel
import com.quasatra.app.morpheus.model.valueobject.ElementModel
import com.quasatra.app.morpheus.model.valueobject.FlowElementModel
import com.quasatra.app.morpheus.model.valueobject.GridElementModel
import com.quasatra.app.morpheus.model.valueobject.IconElementModel
import com.quasatra.app.morpheus.model.valueobject.ImageElementModel
import com.quasatra.app.morpheus.model.valueobject.LinkElementModel
import com.quasatra.app.morpheus.model.valueobject.MeshAreaElementModel
import com.quasatra.app.morpheus.model.valueobject.RowElementModel
import com.quasatra.app.morpheus.model.valueobject.ScrollBoxElementModel
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.morpheus.model.valueobject.SwitchBoxElementModel
import com.quasatra.app.morpheus.model.valueobject.TabLayoutElementModel
import com.quasatra.app.morpheus.model.valueobject.TabScrollBoxElementModel
import com.quasatra.app.morpheus.model.valueobject.TabSectionElementModel
import com.quasatra.app.morpheus.model.valueobject.TextElementModel
import com.quasatra.app.morpheus.model.valueobject.VideoElementModel
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

fun jsonElementToDCElementUIInfo(
    elementType: String,
    style: Style?,
    rawModel: JsonElement?
): DCElementUIInfo? {
    // Starts as null and is assigned only inside a matched branch, so an unmatched type reaches
    // the return unchanged.
    var dcElementUIInfo: DCElementUIInfo? = null
    // The match is exact and case-sensitive: "Text" builds a DCTextInfo, while "text" or "TEXT"
    // falls through to the else branch and the function returns null.
    when (elementType) {
        "Text" -> {
            // A null or undecodable rawModel gives model = null, and DCTextInfo is still built.
            // For example, ("Text", style, null) yields DCTextInfo(style, null). Text and Video
            // take style first, while the other constructors take the model first.
            val model: TextElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCTextInfo(style, model)
        }
        "Image" -> {
            val model: ImageElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCImageInfo(model, style)
        }
        "Video" -> {
            val model: VideoElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCVideoInfo(style, model)
        }
        "Carousel" -> {
            val model: CarouselElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCCarouselInfo(model, style)
        }
        "Icon" -> {
            val model: IconElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCIconInfo(model, style)
        }
        "MeshArea" -> {
            val model: MeshAreaElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCMeshAreaInfo(model, style)
        }
        // Input elements are rendered as boxes
        "Input" -> {
            // Decodes into the same BoxElementModel as the "Box" branch, so an Input's JSON must
            // follow the Box model's shape to keep its fields.
            val model: BoxElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCBoxInfo(model, style)
        }
        "ScrollBox" -> {
            val model: ScrollBoxElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCScrollBoxInfo(model, style)
        }
        "Box" -> {
            val model: BoxElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCBoxInfo(model, style)
        }
        "Flow" -> {
            val model: FlowElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCFlowInfo(model, style)
        }
        "Row" -> {
            val model: RowElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCRowInfo(model, style)
        }
        "Column" -> {
            val model: ColumnElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCColumnInfo(model, style)
        }
        "Grid" -> {
            val model: GridElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCGridInfo(model, style)
        }
        "SwitchBox" -> {
            val model: SwitchBoxElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCSwitchBoxInfo(model, style)
        }
        "TabSection" -> {
            val model: TabSectionElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCTabSectionInfo(model, style)
        }
        "Button" -> {
            val model: ButtonElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCButtonInfo(model, style)
        }
        "TabScrollBox" -> {
            val model: TabScrollBoxElementModel? = decodeOrNull(rawModel)
            dcElementUIInfo = DCTabScrollBoxInfo(model, style)
        }
        "TabLayout" -> {
            val model: TabLayoutElementModel? = decodeOrNull(rawModel)
            // TabLayout is built with an Unknown section type and empty composables, so any tab
            // bar or section content has to come from elsewhere.
            val sectionType = DCTabLayoutSectionType.Unknown
            val tabBar: @Composable () -> Unit = {}

            val tabSection: @Composable () -> Unit = {}
            dcElementUIInfo = DCTabLayoutInfo(
                model,
                style,
                sectionType,
                tabBar,
                tabSection
            )
        }
        "Link" -> {
            val model: LinkElementModel? = decodeOrNull(rawModel)
            // The click handler passed here only writes the payload to the log at Verbose level
            // and has no other effect.
            dcElementUIInfo =
                DCLinkInfo(
                    model,
                    style,
                    { payload: Any? ->
                        DCLogger.log(LogLevel.Verbose) {
                            "[UICORE] DCLink click and payload = $payload"
                        }
                    }
                )
        }
        else -> {}
    }
    // The result is null only when the type string is unmatched. A matched type always returns an
    // info object, even when its model is null.
    return dcElementUIInfo
}

/**
 * Decodes [input] into [T]; returns null for null input or when decoding fails (the failure is logged).
 */
inline fun <reified T : ElementModel> decodeOrNull(input: JsonElement?): T? {
    // runCatching catches any Throwable thrown by the decode, not only serialization errors, and
    // turns it into a failed Result.
    return runCatching {
        // A null input short-circuits to a successful null result, so nothing is logged for an
        // absent model.
        if (input != null) {
            // Uses the reified T to choose the deserializer, so the caller's declared variable
            // type decides the target model. The settings of the shared json instance determine
            // how unknown keys are handled.
            json.decodeFromJsonElement<T>(input)
        } else {
            null
        }
    }.onFailure {
        // Logs the exception's string form at Error level and then lets getOrNull turn the failure
        // into null for the caller.
        DCLogger.log(LogLevel.Error) { "[UICORE] decodeOrNull failed: $it" }
    }.getOrNull()
}
