/*
 * Reads a ComponentState's content, data and style maps by element id and turns them into
 * descriptions the UI layer can consume. getChildElementContent sorts the node stored under an id
 * into a ChildElementContent variant. getChildAttrElementModelById uses that variant to choose
 * child ids and collects each child's flow sizing and container style. getElementType yields a
 * node's element type name. parseElementConfig combines these into an ElementConfig. Every
 * function accepts a null state and falls back to empty or default values.
 */
package com.quasatra.app.androiduicore.presentation.element.utils

import com.quasatra.app.androiduicore.presentation.infra.component.ComponentState
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.DCTabLayoutSectionType
import com.quasatra.app.androiduicore.ui.element.xleaf.flow.DCFlowAttr
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.model.valueobject.AccordionSlotNode
import com.quasatra.app.morpheus.model.valueobject.AutoSizeUnit
import com.quasatra.app.morpheus.model.valueobject.CarouselSlotNode
import com.quasatra.app.morpheus.model.valueobject.ComponentNode
import com.quasatra.app.morpheus.model.valueobject.DCLeafNode
import com.quasatra.app.morpheus.model.valueobject.DistinctNode
import com.quasatra.app.morpheus.model.valueobject.DropDownSlotNode
import com.quasatra.app.morpheus.model.valueobject.DuplicateNode
import com.quasatra.app.morpheus.model.valueobject.Items
import com.quasatra.app.morpheus.model.valueobject.ScrollBoxSlotNode
import com.quasatra.app.morpheus.model.valueobject.SingleNode
import com.quasatra.app.morpheus.model.valueobject.TabLayoutSlotNode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DCConfigUtils {

    /**
     * A null state or an absent id makes the safe-call chain produce null, which reaches the null
     * branch and returns NoContent.
     */
    fun getChildElementContent(componentState: ComponentState?, parentId: String): ChildElementContent {
        val node = componentState?.content?.get(parentId)
        return when (node) {
            is ComponentNode -> ChildElementContent.ComponentContent(node.componentId, node.visible)
            is DCLeafNode -> ChildElementContent.LeafContent
            is SingleNode -> ChildElementContent.StringContent(node.content)
            is DuplicateNode -> ChildElementContent.StringContent(node.content)
            is DistinctNode -> ChildElementContent.DistinctContent(node.content)
            is CarouselSlotNode -> ChildElementContent.Slot.CarouselSlotContent(node.content)
            is DropDownSlotNode -> ChildElementContent.Slot.DropdownSlotContent(node.content)
            is ScrollBoxSlotNode -> ChildElementContent.Slot.ScrollBoxSlotContent(node.content)
            is AccordionSlotNode -> ChildElementContent.Slot.AccordionSlotContent(node.content)
            is TabLayoutSlotNode -> {
                // The tab section id is looked up in the same state to get its element type. A
                // null tabSection skips the lookup and gives Unknown.
                val tabType = node.content.tabSection?.let {
                    DCTabLayoutSectionType.fromElementType(getElementType(it, componentState))
                } ?: DCTabLayoutSectionType.Unknown
                ChildElementContent.Slot.TabLayoutSlotContent(node.content, tabType)
            }
            null -> ChildElementContent.NoContent
        }
    }


    /**
     * Returns one ChildAttributes per child id picked from the parent's content variant. Leaf,
     * component, dropdown and missing parents have no child ids, so they give an empty list.
     */
    fun getChildAttrElementModelById(parentId: String, componentState: ComponentState?) : List<ChildAttributes> {

        val childContent = getChildElementContent(componentState, parentId)
        // Distinct content already holds a list of ids and is used as is. Every other variant with
        // children contributes exactly one id.
        val childElementModelId = when(childContent) {
            is ChildElementContent.StringContent -> listOf(childContent.value)
            is ChildElementContent.DistinctContent -> childContent.value
            is ChildElementContent.Slot.AccordionSlotContent -> listOf(childContent.value.children)
            is ChildElementContent.Slot.CarouselSlotContent -> listOf(childContent.value.items)
            is ChildElementContent.Slot.ScrollBoxSlotContent -> listOf(childContent.value.items)
            is ChildElementContent.Slot.TabLayoutSlotContent -> listOf(childContent.value.tabSection ?: "")
            is ChildElementContent.Slot.DropdownSlotContent -> listOf<String>()
            is ChildElementContent.ComponentContent -> listOf<String>()
            // LeafContent and NoContent are matched by value rather than with is, because they are
            // single instances.
            ChildElementContent.LeafContent -> listOf<String>()
            ChildElementContent.NoContent -> listOf<String>()
        }

        return childElementModelId.map { childId ->
            val containerStyle = componentState?.content?.get(childId)?.style?.let {
                componentState.style[it]
            }
            val grow = componentState?.data?.get(childId)?.grow
            val shrink = componentState?.data?.get(childId)?.shrink
            // Unlike grow and shrink, which stay null when the child has no data entry, basis
            // falls back to AutoSizeUnit.
            val basis = componentState?.data?.get(childId)?.basis ?: AutoSizeUnit
            val dcFlowAttr = DCFlowAttr(grow, shrink, basis)

            ChildAttributes (
                dcFlowAttr = dcFlowAttr,
                style = containerStyle
            )
        }
    }



    /**
     * Returns elementType.name for every node kind except ComponentNode, which logs its
     * componentId at verbose level and gives null. That null, like a missing node, becomes an
     * empty string through the trailing elvis.
     */
    fun getElementType(elementId: String, componentState: ComponentState?): String {
        val elementRef = componentState?.content?.get(elementId)
         return when(elementRef) {
            is ComponentNode -> { DCLogger.log(LogLevel.Verbose){ "[UICORE] DCConfigUIParserUtils elementRef is ComponentNode = ${(elementRef).componentId}" };  null}
            is DCLeafNode -> (elementRef).elementType.name
            is SingleNode -> (elementRef).elementType.name
            is DuplicateNode -> (elementRef).elementType.name
            is DistinctNode -> (elementRef).elementType.name
            is CarouselSlotNode -> (elementRef).elementType.name
            is DropDownSlotNode -> (elementRef).elementType.name
            is ScrollBoxSlotNode -> (elementRef).elementType.name
            is AccordionSlotNode -> (elementRef).elementType.name
            is TabLayoutSlotNode -> (elementRef).elementType.name
            null -> null
         } ?: ""
    }


    /**
     * Runs the lookups on Dispatchers.Default and suspends the caller until the config is built.
     */
    suspend fun parseElementConfig(
        elementId: String,
        componentState: ComponentState?
    ): ElementConfig = withContext(Dispatchers.Default) {

        val elementType = getElementType(elementId, componentState)
        // An element with no data entry or no dataSource gets an empty string here rather than
        // null.
        val elementDataSource = componentState?.data?.get(elementId)?.dataSource ?: ""
        val dataMapping = componentState?.data?.get(elementId)?.dataMapping
        val childElementContent = getChildElementContent(componentState, elementId)
        // Items are read only from a DuplicateNode. Any other node kind leaves childItems null.
        val childItems = (componentState?.content?.get(elementId) as? DuplicateNode)?.items
        // A null childItems fails the is check, so only a DuplicateNode with Dynamic items is
        // marked as a dynamic data-source root.
        val isChildItemDynamic = childItems is Items.Dynamic<*>

        // elementCond and elementKey are not set here and keep their defaults from ElementConfig.
        ElementConfig(
            elementId = elementId,
            elementType = elementType,
            elementDataSource = elementDataSource,
            childElementContent = childElementContent,
            childElementItems = childItems,
            isDynamicDataSourceRoot = isChildItemDynamic
        )
    }
}
