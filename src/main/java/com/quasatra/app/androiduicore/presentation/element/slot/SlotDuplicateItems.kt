/*
 * Turns a dynamic data list into one composable per item, each rendering the child element
 * content. A data-store listener is set up only when a data source name is given, and it writes
 * each received result into remembered state so the slot recomposes. That string is then mapped
 * using the enclosing list context's list and index.
 */
package com.quasatra.app.androiduicore.presentation.element.slot

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.quasatra.app.androiduicore.presentation.context.LocalAppGlobal
import com.quasatra.app.androiduicore.presentation.context.LocalDynamicListContent
import com.quasatra.app.androiduicore.presentation.element.duplicateContent.renderDuplicateDynamicContentItems
import com.quasatra.app.androiduicore.presentation.element.utils.SetupDataStoreListener
import com.quasatra.app.androiduicore.presentation.element.utils.getDynamicMappedResult
import com.quasatra.app.androiduicore.presentation.infra.component.LocalComponentUIState

@Composable
fun SlotDuplicateDynamicContentItems(
    elementId:String,
    dataSourceName: String,
    dataMapping: List<String>,
    childElementContent:String,
): List<@Composable () -> Unit> {
    val uiState = LocalComponentUIState.current
    // The state is keyed on elementId, so a different element starts again from an empty string
    // instead of keeping the earlier data.
    val (dynamicDataList, setDynamicDataList) = remember(elementId) {
        mutableStateOf("")
    }
    val appGlobal = LocalAppGlobal.current
    // Without a source name, dynamicDataList stays an empty string.
    if(dataSourceName.isNotEmpty()){
        SetupDataStoreListener(localComponentUIState=uiState, elementId=elementId, channelName=dataSourceName, localAppGlobal=appGlobal, setSubscribeResult =
        { data ->
            setDynamicDataList(data)
        })
    }

    val prevDynamicContentList = LocalDynamicListContent.current
    val list = prevDynamicContentList.list
    val slotIndex = prevDynamicContentList.elementIndex
    val resultList = getDynamicMappedResult(dynamicDataList,elementId,appGlobal.mapper,dataMapping,slotIndex,list)

    return renderDuplicateDynamicContentItems(
        resultList,
        childElementContent
    )
}
