package com.quasatra.app.androiduicore.ui.element

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.morpheus.model.valueobject.ElementModel
import com.quasatra.app.morpheus.model.valueobject.Style

/** An element ready to render: its merged model and style. */
interface DCElementUIInfo {
    val model: ElementModel?
    val style: Style?
}

/** The grey cover shown while content loads; described as "loading". */
@Composable
fun LoadingBox(modifier: Modifier) {
    Box(modifier.background(Color(0xFFEEEEEE)).semantics { contentDescription = "loading" })
}

/**
 * An element's frame: nothing when its model is invisible, else its tap (ElementWrapper) around
 * its style (DCStyleContainer, written for [elementType]) around [content].
 */
@Composable
fun ElementFrame(info: DCElementUIInfo, elementType: String, content: @Composable () -> Unit) {
    val model = info.model
    if (model?.visible == false) return
    ElementWrapper(ElementWrapperContext.from(model, ElementWrapperContext.Event(model?.clickEvents, model?.actionPayload))) {
        DCStyleContainer(model?.elementType ?: elementType, info.style, content)
    }
}
