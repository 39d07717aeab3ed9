/*
 * Renders a slot element by taking its merged UI model, filling that model's slot fields with
 * composable lambdas that draw the referenced child elements, and handing the result to
 * renderElement. Three slot kinds are handled (carousel, scroll box and tab layout), and child
 * node IDs are resolved through LocalComponentUIState. If the slot kind is unmatched, the merged
 * model is missing or of another type, or a scroll box's items node is neither distinct nor
 * duplicate, the function logs and returns without rendering.
 */
package com.quasatra.app.androiduicore.presentation.element.slot

import androidx.compose.runtime.Composable
import com.quasatra.app.androiduicore.presentation.element.DCContent
import com.quasatra.app.androiduicore.presentation.element.utils.ChildElementContent
import com.quasatra.app.androiduicore.presentation.element.utils.ElementConfig
import com.quasatra.app.androiduicore.presentation.element.utils.getMergeDataState
import com.quasatra.app.androiduicore.presentation.infra.component.LocalComponentUIState
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.renderElement
import com.quasatra.app.androiduicore.ui.element.slot.carousel.DCCarouselInfo
import com.quasatra.app.androiduicore.ui.element.slot.scrollbox.DCScrollBoxInfo
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.DCTabLayoutInfo
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.model.valueobject.DistinctNode
import com.quasatra.app.morpheus.model.valueobject.DuplicateNode

@Composable
fun SlotContentElement(elementConfig: ElementConfig, elementId: String, content: ChildElementContent.Slot) {
    DCLogger.log(LogLevel.Info) { "[UICORE] DCContent SlotDynamicData elementId = $elementId" }
    val uiState = LocalComponentUIState.current
    val elementType = elementConfig.elementType
    // Each branch casts this state's model to its own info type, so a null state or a model of a
    // different type yields a null info and no rendering.
    val mergeDataState = getMergeDataState(elementId)
    // Fill the merged slot info with composable content for each referenced child element
    val info: DCElementUIInfo? = when (content) {
        is ChildElementContent.Slot.CarouselSlotContent -> {
            val itemsContainerId = content.value.items
            val itemsContainerNode = uiState.content[itemsContainerId]
            // Items are read only when the container node is a DistinctNode; any other node leaves
            // items empty, while itemsContainer still renders the container ID itself.
            val items = (itemsContainerNode as? DistinctNode)?.content
            val prevItems = content.value.prevItems
            val nextItems = content.value.nextItems
            val mergeData = mergeDataState?.model as? DCCarouselInfo
            // The lambdas capture the IDs and defer the DCContent calls until the renderer invokes
            // each slot.
            mergeData?.copy(
                prevItems = { DCContent(prevItems) },
                nextItems = { DCContent(nextItems) },
                items = items?.map { item -> { DCContent(item) } } ?: emptyList(),
                itemsContainer = { DCContent(itemsContainerId) }
            )
        }

        is ChildElementContent.Slot.ScrollBoxSlotContent -> {
            val itemsId = content.value.items
            val itemsContainerNode = uiState.content[itemsId]
            val prevItems = content.value.prevItems
            val nextItems = content.value.nextItems
            // A DuplicateNode's items are built from a named data source and mapping, whereas a
            // DistinctNode gets one lambda per child ID.
            when (itemsContainerNode) {
                is DuplicateNode -> {
                    // When no data entry exists for itemsId, the source name falls back to an
                    // empty string and the mapping to an empty list, so the duplicate items are
                    // still built.
                    val dataSource = uiState.data[itemsId]?.dataSource ?: ""
                    val dataMapping = uiState.data[itemsId]?.dataMapping ?: emptyList()
                    val mergeData = mergeDataState?.model as? DCScrollBoxInfo
                    mergeData?.copy(
                        prevItems = { DCContent(prevItems) },
                        nextItems = { DCContent(nextItems) },
                        items = SlotDuplicateDynamicContentItems(
                            elementId = itemsId,
                            dataSourceName = dataSource,
                            dataMapping = dataMapping,
                            childElementContent = itemsContainerNode.content
                        )
                    )
                }

                is DistinctNode -> {
                    val mergeData = mergeDataState?.model as? DCScrollBoxInfo
                    mergeData?.copy(
                        prevItems = { DCContent(prevItems) },
                        nextItems = { DCContent(nextItems) },
                        items = itemsContainerNode.content.map { item -> { DCContent(item) } }
                    )
                }

                else -> null
            }
        }

        is ChildElementContent.Slot.TabLayoutSlotContent -> {
            val tabBarContent = content.value.tabBar
            val tabSectionContent = content.value.tabSection
            val mergeData = mergeDataState?.model as? DCTabLayoutInfo
            // Unlike the other slot kinds, the section type is copied from the slot content rather
            // than kept from the merged model.
            mergeData?.copy(
                sectionType = content.sectionType,
                tabBar = { DCContent(tabBarContent) },
                tabSection = { DCContent(tabSectionContent) }
            )
        }

        else -> null
    }

    // Returns before renderElement, so a slot without a usable model draws nothing.
    if (info == null) {
        DCLogger.log(LogLevel.Info) { "[UICORE] DCContent SlotDynamicData info null and elementRef = $elementType" }
        return
    }

    DCLogger.log(LogLevel.Info) { "[UICORE] DCContent SlotDynamicData elementRef = $elementType" }
    renderElement(elementId, info)
}
