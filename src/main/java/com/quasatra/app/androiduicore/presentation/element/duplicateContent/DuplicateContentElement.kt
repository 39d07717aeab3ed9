/*
 * Renders an element that repeats child content, using the merge data state looked up by element
 * id. When that state has no raw data mapping result, child ids are built from the config's static
 * child items and each is shown through DCContent. Otherwise the children come from the dynamic
 * mapping result. Both paths hand the element's model and child list to renderElement.
 */
package com.quasatra.app.androiduicore.presentation.element.duplicateContent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState

import com.quasatra.app.androiduicore.presentation.element.DCContent
import com.quasatra.app.androiduicore.presentation.element.utils.ElementConfig
import com.quasatra.app.androiduicore.presentation.element.utils.getMergeDataState
import com.quasatra.app.androiduicore.ui.element.renderElement
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.model.valueobject.Items

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun DuplicateContentElement(
    elementConfig: ElementConfig,
    elementId: String,
    content: String
) {
    // Returns without rendering anything when there is no merge state or model for this element.
    val mergeDataState = getMergeDataState(elementId) ?: return
    val model = mergeDataState.model ?: return
    val rawDataMappingResult = mergeDataState.rawDataMappingResult
    if (rawDataMappingResult == null) {
        // Static child items are combined with the content id and rendered as DCContent entries
        val contentList: List<@Composable () -> Unit> by produceState<List<@Composable () -> Unit>>(initialValue = listOf(), elementConfig) {
            // Runs off the main thread and restarts when elementConfig changes. Until it finishes,
            // contentList is empty, so the element first renders with no children.
            withContext(Dispatchers.Default) {
                // For example, content "card" with static items ["a", "b"] gives the ids "card:a"
                // and "card:b".
                val childrenElementIds = when (val childElementItems = elementConfig.childElementItems) {
                    is Items.Static -> childElementItems.value.map {
                        "${content}:${it}"
                    }
                    else -> {
                        // Any source other than Items.Static is logged and leaves the element with
                        // no children.
                        DCLogger.log(LogLevel.Warn) {
                            "[UICORE] DCContent DuplicateStaticData content has problem = $elementId"
                        }
                        listOf()
                    }
                }
                // Each id becomes a composable lambda that renders DCContent for that id.
                value = childrenElementIds.map { kid ->
                    @Composable {
                        DCContent(elementId = kid)
                    }
                }
            }
        }

        renderElement(elementId = elementId, info = model, contentList = contentList)
    } else {
        // When a mapping result exists, it and the content id are passed to
        // renderDuplicateDynamicContentItems to build the children.
        renderElement(
            elementId = elementId,
            info = model,
            contentList = renderDuplicateDynamicContentItems(
                mappedRuleResult = rawDataMappingResult,
                targetChild = content
            )
        )
    }
}
