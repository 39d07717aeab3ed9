package com.quasatra.app.androiduicore.presentation.element.utils

import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.DCTabLayoutSectionType
import com.quasatra.app.androiduicore.ui.element.xleaf.flow.DCFlowAttr
import com.quasatra.app.morpheus.model.valueobject.AccordionContent
import com.quasatra.app.morpheus.model.valueobject.SlotItemsContent
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.morpheus.model.valueobject.TabLayoutContent
import kotlinx.serialization.json.JsonElement

/** What an element node holds below it, by node kind. */
sealed class ChildElementContent {
    data class ComponentContent(val componentId: String, val visible: Boolean) : ChildElementContent()
    data object LeafContent : ChildElementContent()
    data class StringContent(val value: String) : ChildElementContent()
    data class DistinctContent(val value: List<String>) : ChildElementContent()
    data object NoContent : ChildElementContent()

    sealed class Slot : ChildElementContent() {
        data class CarouselSlotContent(val value: SlotItemsContent) : Slot()
        data class DropdownSlotContent(val value: SlotItemsContent) : Slot()
        data class ScrollBoxSlotContent(val value: SlotItemsContent) : Slot()
        data class AccordionSlotContent(val value: AccordionContent) : Slot()
        data class TabLayoutSlotContent(val value: TabLayoutContent, val sectionType: DCTabLayoutSectionType) : Slot()
    }
}

/** A flow child's flex settings and its container style. */
data class ChildAttributes(val dcFlowAttr: DCFlowAttr?, val style: Style?)

/**
 * An element's merged model and style, the raw mapping result, and whether the data is still
 * loading (true before the mapping has run).
 */
data class MergedElementUIRaw(
    val model: DCElementUIInfo?,
    val style: Style?,
    val rawDataMappingResult: JsonElement?,
    val isLoading: Boolean,
)
