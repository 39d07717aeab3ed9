/*
 * Renders one element from its merge model, giving it a single content slot that draws the content
 * string inside a list context holding only this element, at index 0.
 */
package com.quasatra.app.androiduicore.presentation.element.singleContent

import androidx.compose.runtime.Composable
import com.quasatra.app.androiduicore.presentation.context.ContentListContent
import com.quasatra.app.androiduicore.presentation.context.ContentListContextProvider
import com.quasatra.app.androiduicore.presentation.element.DCContent
import com.quasatra.app.androiduicore.presentation.element.utils.ElementConfig
import com.quasatra.app.androiduicore.presentation.element.utils.getMergeDataState
import com.quasatra.app.androiduicore.ui.element.renderElement

@Composable
fun SingleContentElement(elementConfig: ElementConfig, elementId:String, content:String) {
    val mergeData = getMergeDataState(elementId)
    // Nothing is rendered until the merge data and its model both exist; the early return leaves
    // this composable empty.
    val mergeModel = mergeData?.model ?: return
    renderElement(elementId,mergeModel, contentList =  listOf {
        ContentListContextProvider(ContentListContent(listOf(elementId), 0)) {
            DCContent(content)
        }
    })
}
