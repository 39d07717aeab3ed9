/*
 * Draws a server-described component from a ComponentUIState. DCComponent turns a Success state
 * into a ComponentState with produceComponentState and provides it through LocalComponentUIState.
 * It then wraps the content in EventHandler and ComponentWrapper, which get the href and click
 * events. DCComponentContent reads that provided state, maps each area name to composable content
 * and hands the grid size to AreasTemplate, which packs everything into DCAreasLayoutInfo for
 * DCAreasLayout. LocalComponentUIState has no default, so DCComponentContent only works inside the
 * provider that DCComponent sets up.
 */
package com.quasatra.app.androiduicore.presentation.infra.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.quasatra.app.androiduicore.presentation.context.LocalDCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.wrapper.ComponentWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ComponentWrapperContext
import com.quasatra.app.androiduicore.presentation.element.DCContent
import com.quasatra.app.androiduicore.presentation.hoc.event.EventHandler
import com.quasatra.app.androiduicore.presentation.hoc.href.dcAnchor
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.ui.area.DCAreasLayout
import com.quasatra.app.androiduicore.ui.area.DCAreasLayoutInfo
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel

/**
 * Reading this outside a CompositionLocalProvider throws IllegalStateException instead of falling
 * back to a default.
 */
val LocalComponentUIState =
    staticCompositionLocalOf<ComponentState>{throw IllegalStateException("LocalComponentUIState something out of control")}

val defaultComponentUIState = ComponentState()



/**
 * Forwards every argument unchanged into DCAreasLayoutInfo, so null margins or a null content map
 * reach DCAreasLayout as null; omitting the map gives an empty one.
 */
@Composable
fun AreasTemplate(cols: Int ,
                  rows: Int,
                  marginTop: Int? = 0,
                  marginBottom :  Int? = 0 ,
                  modifier: Modifier,
                  areaTemplate: List<List<String>>,
                  areasContentMap: Map<String, @Composable () -> Unit>? = mutableMapOf<String, @Composable () -> Unit>()
) {
    val dcAreasLayoutInfo = DCAreasLayoutInfo(
        cols = cols,
        rows = rows,
        marginTop = marginTop,
        marginBottom = marginBottom,
        content = areasContentMap , areas = areaTemplate,
    )

    DCAreasLayout(dcAreasLayoutInfo = dcAreasLayoutInfo, modifier)
}

@Composable
fun DCComponent(
    state: ComponentUIState?
) {
    DCLogger.log(LogLevel.Verbose) {
        "[UICORE] DCComponent after produceComponentUIState and ss = ${state}"
    }
    // Any other state, null included, is only logged and composes nothing.
    if (state is ComponentUIState.Success) {
        DCLogger.log(LogLevel.Verbose) {
            "[UICORE] DCComponent uiState rUIState = ${state}"
        }

        // A null result also composes nothing, with no log entry.
        val componentState = produceComponentState(state)
        if (componentState == null) {

        } else {
            DCLogger.log(LogLevel.Verbose) {
                "[UICORE] DCComponent componentId = ${componentState.componentId}"
            }
            // The provider must enclose everything below, because DCComponentContent pulls its
            // state from LocalComponentUIState rather than taking a parameter.
            CompositionLocalProvider(
                LocalComponentUIState provides componentState
            ) {
                EventHandler {

                    // The wrapper is keyed by componentNameSpace, while the anchor below uses
                    // componentId.
                    ComponentWrapper(
                        context = ComponentWrapperContext(
                            componentId = componentState.componentNameSpace,
                            href = componentState.hrefValue,
                            event = ComponentWrapperContext.Event(
                                componentState.clickEvents,
                                payload = componentState.actionPayload
                            )
                        ),

                        content =
                        {
                            Box (modifier= Modifier, contentAlignment = Alignment.TopStart){
                                DCComponentContent(modifier = Modifier.dcAnchor(componentState.componentId))

                                // observeAsState yields null until the LiveData emits, so the
                                // strict == true check treats null as debug off.
                                val isDCAppViewModelDebug = LocalDCAppViewModel.current.isDebug.observeAsState()
                                if (isDCAppViewModelDebug.value ==true) {
                                    SelectionContainer() {
                                        Text(text = componentState.componentId,
                                            color = Color.Magenta,
                                            maxLines = 1
                                        )
                                    }
                                }
                            }
                   }
                )

                }
            }
        }
    } else {
        DCLogger.log(LogLevel.Verbose) {
            "[UICORE] DCComponent uiState no success = ${state}"
        }
    }

}

@Composable
fun DCComponentContent(modifier: Modifier = Modifier) {
    val componentState = LocalComponentUIState.current

    val areas = componentState.areaTemplate
    // Overwritten with each row's size, so the last row wins: [["a","b"],["c"]] gives cols 1 and
    // rows 2, and an empty template keeps cols 1 with rows 0.
    var cols = 1
    val rows = areas.size

    val style = componentState.selfStyle

    val areasContentMap : MutableMap<String, @Composable () -> Unit> = mutableMapOf()

    areas.forEach { it ->
        cols = it.size
        it.forEach {
            // A template name with no entry in the area map is skipped; return@forEach moves on to
            // the next name.
            val area = componentState.area[it] ?: return@forEach
            val component = area.content

            // Only the first area entry sharing this content gets mapped
            for (entry in componentState.area.entries) {
                // The match is made on content, and the key stored is the matching entry's key
                // rather than the template name: with {x→A, y→A} and cell y, x is added and y gets
                // no entry.
                if (component == entry.value?.content) {
                    val areaContentName = entry.value?.content
                    // The lambda captures the content name, and DCContent runs only when the
                    // layout composes that area.
                    areasContentMap[entry.key] = { generateDCContent(areaContentName)() }
                    break
                }
            }
        }
    }

    // The component's own style wraps the whole grid, not individual areas.
    DCStyleContainer( style = style) {

        AreasTemplate(
            cols = cols,
            rows = rows ,
            marginTop = 0,
            marginBottom = 0,
            modifier  =  modifier.then(Modifier.fillMaxWidth()),
            areaTemplate = areas ,
            areasContentMap
        )

    }
}

/**
 * Defers the call so the same content name can be placed in a map and composed later; a null name
 * is passed through to DCContent.
 */
fun generateDCContent(areaContentName: String?): @Composable () -> Unit {
    return  {  DCContent(areaContentName)}

}
