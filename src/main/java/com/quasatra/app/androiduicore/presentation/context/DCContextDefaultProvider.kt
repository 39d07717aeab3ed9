/*
 * Supplies a baseline value for each shared UI composition local, so composables below it can read
 * context without a specific provider higher up.
 */
package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import com.quasatra.app.androiduicore.presentation.context.wrapper.defaultElementNearestClickEvent
import com.quasatra.app.androiduicore.presentation.context.wrapper.LocalElementNearestClickEvent
import com.quasatra.app.androiduicore.presentation.hoc.event.defaultEventListener
import com.quasatra.app.androiduicore.presentation.hoc.event.LocalEventContext
import com.quasatra.app.androiduicore.presentation.infra.component.defaultComponentUIState
import com.quasatra.app.androiduicore.presentation.infra.component.LocalComponentUIState

@Composable
fun DCContextDefaultProvider(content: @Composable () -> Unit) {
    // Providers nested inside content override these defaults only for their own subtrees.
    CompositionLocalProvider(
        LocalNavigationContext provides defaultNavigationContext,
        LocalDynamicListContent provides defaultDynamicListContent,
        /*处理ContentList身上的属性携带的上下文数据,如 list & index*/
        LocalContentListContent provides defaultContentListContent,
        LocalEventContext provides defaultEventListener,
        LocalComponentUIState provides defaultComponentUIState,
        localPageContext provides defaultPageUIState,
        LocalSlotContent provides defaultSlotContent,
        LocalElementNearestClickEvent provides defaultElementNearestClickEvent,
    ) {
        content()
    }

}
