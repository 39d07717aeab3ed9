/*
 * Renders a distinct-content element by reading the element's merged data state and giving
 * renderElement a list of child composables. If the current slot supplies content, those slot
 * lambdas become the children. Otherwise each id in contents becomes a child, and
 * renderDistinctContent picks its data context from the one shared mapping result. These id-based
 * children are built in produceState, so they are rebuilt only when contents, the mapping result
 * or the enclosing list index changes.
 */
package com.quasatra.app.androiduicore.presentation.element.distinctContent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState

import com.quasatra.app.androiduicore.presentation.context.ContentListContent
import com.quasatra.app.androiduicore.presentation.context.ContentListContextProvider
import com.quasatra.app.androiduicore.presentation.context.DynamicListContent
import com.quasatra.app.androiduicore.presentation.context.DynamicListContextProvider
import com.quasatra.app.androiduicore.presentation.context.LocalDynamicListContent
import com.quasatra.app.androiduicore.presentation.context.LocalSlotContent
import com.quasatra.app.androiduicore.presentation.context.SlotContentProvider
import com.quasatra.app.androiduicore.presentation.context.defaultSlotContent
import com.quasatra.app.androiduicore.presentation.element.DCContent
import com.quasatra.app.androiduicore.presentation.element.utils.ElementConfig
import com.quasatra.app.androiduicore.presentation.element.utils.getMergeDataState
import com.quasatra.app.androiduicore.ui.element.renderElement

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * distinct-content：多个子元素同级放置，呈现不同的子树，但共享同一份数据及同一条映射规则
 */
@Composable
fun DistinctContentElement(
    elementConfig: ElementConfig,
    elementId: String,
    contents: List<String>,
) {
    val mergeData = getMergeDataState(elementId)
    // A null state and a state without a model are treated alike: nothing is rendered.
    if (mergeData?.model == null) return

    val slotContent = LocalSlotContent.current
    // listIndex is used only as a produceState key, so moving to another item of an enclosing
    // dynamic list rebuilds the children.
    val listIndex = LocalDynamicListContent.current.elementIndex

    val content = slotContent.content

    if (content.isNullOrEmpty()) {
        // 使用映射结果来提供上下文
        val children = produceState<List<@Composable () -> Unit>?>(
            initialValue = null,
            key1 = contents,
            key2 = mergeData.rawDataMappingResult,
            key3 = listIndex
        ) {
            value = withContext(Dispatchers.Default) {
                // index is the child's position in contents (the second id gets 1), not the
                // enclosing listIndex.
                contents.mapIndexed { index, nodeId ->
                    // 根据 ID 选择节点并传递数据，传递索引
                    renderDistinctContent(
                        contents,
                        mergeData.rawDataMappingResult,
                        nodeId,
                        index
                    )
                }
            }
        }.value
        renderElement(elementId = elementId, info = mergeData.model, contentList = children)
    } else {
        val children = content.mapIndexed { _, element ->
            @Composable {
                // Each slot child runs under defaultSlotContent instead of the slot content read
                // above.
                SlotContentProvider(defaultSlotContent) {
                    element()
                }
            }
        }
        renderElement(elementId = elementId, info = mergeData.model, contentList = children)
    }
}

/**
 * 数据上下文
 */
private fun renderDistinctContent(
    contents: List<String>,
    mappedRuleResult: JsonElement?,
    nodeId: String,
    index: Int?,
): @Composable () -> Unit {

    // An array result is the list context itself, an object contributes its $list field, and null
    // or a primitive falls back to the list of node ids.
    val element: @Composable () -> Unit = when (mappedRuleResult) {
        is JsonArray -> {
            // 如果是 JsonArray，则直接作为数据上下文
            {
                DynamicListContextProvider(
                    DynamicListContent(mappedRuleResult, index)
                ) {
                    DCContent(nodeId)
                }
            }
        }

        is JsonObject -> {
            // JsonObject 则查看是否有 $list字段
            val listField = mappedRuleResult["\$list"]
            // An array $list is used as is, a missing $list gives null, and any other value, such
            // as 5, gives an empty array.
            val listData = when (listField) {
                is JsonArray -> listField
                null -> null
                else -> JsonArray(listOf())
            }

            // 并用 $list 字段作为数据上下文
            {
                DynamicListContextProvider(
                    DynamicListContent(listData, index)
                ) {
                    DCContent(nodeId)
                }
            }
        }

        else -> {
            // 其他类型情况（基本数据类型要默认普通内容列表）
            {
                ContentListContextProvider(
                    ContentListContent(list = contents, index = index)
                ) {
                    DCContent(nodeId)
                }
            }
        }
    }
    return element
}
