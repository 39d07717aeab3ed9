/*
 * Chooses the composable that draws a UI element by checking the runtime type of its info object.
 * One overload takes child content and serves container types; the other has no children and
 * serves leaf types. DCLinkInfo is handled by both, and the childless overload passes it null
 * children. Each call first reports the element's visibility to any checker in the composition,
 * then renders inside ElementIdProvider so the element id is in scope for what is drawn. Types
 * that match no branch are logged at verbose level and draw nothing.
 */
package com.quasatra.app.androiduicore.ui.element

import androidx.compose.runtime.Composable
import com.quasatra.app.androiduicore.presentation.context.ElementIdProvider
import com.quasatra.app.androiduicore.presentation.context.localChildVisibleChecker
import com.quasatra.app.androiduicore.presentation.element.utils.ChildAttributes
import com.quasatra.app.androiduicore.presentation.element.utils.DCConfigUtils
import com.quasatra.app.androiduicore.presentation.infra.component.LocalComponentUIState
import com.quasatra.app.androiduicore.ui.element.leaf.DCIconInfo
import com.quasatra.app.androiduicore.ui.element.leaf.RenderDCIcon
import com.quasatra.app.androiduicore.ui.element.leaf.DCImageInfo
import com.quasatra.app.androiduicore.ui.element.leaf.RenderDCImage
import com.quasatra.app.androiduicore.ui.element.leaf.DCTextInfo
import com.quasatra.app.androiduicore.ui.element.leaf.RenderDCText
import com.quasatra.app.androiduicore.ui.element.leaf.video.DCVideoInfo
import com.quasatra.app.androiduicore.ui.element.leaf.video.RenderDCVideo
import com.quasatra.app.androiduicore.ui.element.slot.DCDropdownInfo
import com.quasatra.app.androiduicore.ui.element.slot.RenderDropdownElement
import com.quasatra.app.androiduicore.ui.element.slot.carousel.DCCarouselInfo
import com.quasatra.app.androiduicore.ui.element.slot.carousel.RenderCarouselElement
import com.quasatra.app.androiduicore.ui.element.slot.scrollbox.DCScrollBoxInfo
import com.quasatra.app.androiduicore.ui.element.slot.scrollbox.RenderScrollBoxElement
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.DCTabLayoutInfo
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.RenderTabLayoutElement
import com.quasatra.app.androiduicore.ui.element.xleaf.DCBoxInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderBoxElement
import com.quasatra.app.androiduicore.ui.element.xleaf.DCButtonInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderButtonElement
import com.quasatra.app.androiduicore.ui.element.xleaf.DCColumnInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderColumnElement
import com.quasatra.app.androiduicore.ui.element.xleaf.DCGridInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderGridElement
import com.quasatra.app.androiduicore.ui.element.xleaf.DCLinkInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderLinkElement
import com.quasatra.app.androiduicore.ui.element.xleaf.DCRowInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderRowElement
import com.quasatra.app.androiduicore.ui.element.xleaf.DCSwitchBoxInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderDCSwitchBoxElement
import com.quasatra.app.androiduicore.ui.element.xleaf.DCTabScrollBoxInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderTabScrollBoxElement
import com.quasatra.app.androiduicore.ui.element.xleaf.DCTabSectionInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderTabSectionElement
import com.quasatra.app.androiduicore.ui.element.xleaf.flow.DCFlowInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.flow.RenderFlowElement
import com.quasatra.app.androiduicore.ui.element.xleaf.mesh.DCMeshAreaInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.mesh.RenderMeshAreaElement
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel

/**
 * Renders container-style elements, passing contentList through unchanged to the matched renderer,
 * except for flow layouts, which first pair each child with its attributes.
 */
@Composable
fun renderElement(elementId: String, info: DCElementUIInfo, contentList: List<@Composable () -> Unit>?) {
    // The checker is optional; when no provider supplies one, the visibility report is skipped and
    // rendering goes ahead.
    val childVisibleChecker = localChildVisibleChecker.current
    if (childVisibleChecker != null) {
        // A missing model or a missing visible flag both count as hidden, so the checker is told
        // false rather than nothing.
        val isVisible = info.model?.visible ?: false
        childVisibleChecker.isVisible(isVisible)
    }
    // The id is provided around the whole dispatch, so each branch, including the unmatched one,
    // runs with this element's id in scope.
    ElementIdProvider(elementId) {
        when (info) {
            is DCBoxInfo -> RenderBoxElement(info, contentList)
            is DCButtonInfo -> RenderButtonElement(info, contentList)
            is DCRowInfo -> RenderRowElement(info, contentList)
            is DCColumnInfo -> RenderColumnElement(info, contentList)
            is DCTabSectionInfo -> RenderTabSectionElement(info, contentList)
            is DCColumnInfo -> RenderColumnElement(info, contentList)
            is DCGridInfo -> RenderGridElement(info, contentList)
            is DCMeshAreaInfo -> RenderMeshAreaElement(info, contentList)
            is DCFlowInfo -> {
                val componentUIStateData = LocalComponentUIState.current
                val componentStyle = componentUIStateData.style
                // Child attributes are looked up by this element's id in the current component
                // state and are matched to children by position.
                val childAttrList = DCConfigUtils.getChildAttrElementModelById(elementId, componentUIStateData)

                DCLogger.log(LogLevel.Verbose) { "[UICORE] FlexboxLayout RenderFlowElement (${elementId}) contentList $contentList" }

                // Pairs each child lambda with the attribute at the same index. For example, with
                // three children and two attributes, children 0 and 1 get their attributes and
                // child 2 gets ChildAttributes(null, null), so a short attribute list never causes
                // an index error.
                val renderContentList = contentList?.mapIndexed { index, item ->
                    val attr: ChildAttributes = if ((index >= 0) && (index < childAttrList.size)) {
                        childAttrList[index]
                    } else {
                        ChildAttributes(null, null)
                    }
                    Pair(item, attr)
                }
                // With a null contentList the flow layout is not rendered at all, unlike the other
                // container branches, which receive the null list.
                if (renderContentList != null) {
                    RenderFlowElement(info, renderContentList)
                }
            }
            is DCTabScrollBoxInfo -> RenderTabScrollBoxElement(info, contentList)
            is DCSwitchBoxInfo -> RenderDCSwitchBoxElement(info, contentList)
            is DCLinkInfo -> RenderLinkElement(info, contentList)
            else -> {
                // Unknown container types are logged at verbose level only. Nothing is drawn and
                // no error is raised, so a missing branch shows up only as a blank spot.
                DCLogger.log(LogLevel.Verbose) { "[UICORE] XLeafElementBook ElementProvider not found [${info.model?.elementType}]" }
            }
        }
    }
}

/**
 * Childless overload for leaf-style elements.
 */
@Composable
fun renderElement(elementId: String, info: DCElementUIInfo) {
    // Performs the same visibility report as the container overload, with the same rule that a
    // missing model counts as hidden.
    val childVisibleChecker = localChildVisibleChecker.current
    if (childVisibleChecker != null) {
        val isVisible = info.model?.visible ?: false
        childVisibleChecker.isVisible(isVisible)
    }
    ElementIdProvider(elementId) {
        // Dispatch works on the runtime type, so a container info passed to this overload falls
        // through to the log branch instead of drawing.
        when (info) {
            is DCTextInfo -> RenderDCText(info)
            is DCImageInfo -> RenderDCImage(info)
            is DCIconInfo -> RenderDCIcon(info)
            is DCVideoInfo -> RenderDCVideo(info)
            is DCCarouselInfo -> RenderCarouselElement(info)
            is DCScrollBoxInfo -> RenderScrollBoxElement(info)
            is DCDropdownInfo -> RenderDropdownElement(info)
            is DCTabLayoutInfo -> RenderTabLayoutElement(info)
            is DCLinkInfo -> RenderLinkElement(info, null)
            else -> {
                // Like the container overload, this logs the element type at verbose level and
                // draws nothing for unmatched info types.
                DCLogger.log(LogLevel.Verbose) { "[UICORE] ElementProvider not found [${info.model?.elementType}]" }
            }
        }
    }
}
