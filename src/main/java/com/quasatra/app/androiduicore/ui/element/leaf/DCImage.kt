/*
 * Renders an image element described by a model. RenderDCImage skips models marked invisible,
 * wraps the element with its click events and style, and then calls DCImage. DCImage rewrites the
 * source URL to https and builds a Coil request sized to 75% of the screen. It reports the URL of
 * each load success or error to the tracker from LocalImageStateTracker. It also turns the model's
 * display width, height, ratio and display type into modifiers and a content scale.
 */
package com.quasatra.app.androiduicore.ui.element.leaf

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import coil.size.Size

import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.element.leaf.LocalImageStateTracker
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.presentation.style.dpToPx
import com.quasatra.app.morpheus.model.valueobject.DisplayType
import com.quasatra.app.morpheus.model.valueobject.FillDisplayProp
import com.quasatra.app.morpheus.model.valueobject.FixDisplayProp
import com.quasatra.app.morpheus.model.valueobject.ImageElementModel

@Composable
fun DCImage(
    info: DCImageInfo,
    modifier: Modifier = Modifier
) {
    val model = info.model
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val screenWidthPx = dpToPx(configuration.screenWidthDp.dp)
    val screenHeightPx = dpToPx(configuration.screenHeightDp.dp)

    // Keyed on src, so the rewrite reruns only when the source changes; a null model or src leaves
    // the URL null.
    val processedUrl =
        remember(model?.src) {
            model?.src?.let {
                replaceHttpWithHttps(it)
            }
        }

    // Only processedUrl is a key, so a later change in screen size keeps the size captured when
    // the request was first built. For example, a screen 1080 px wide gives a request width of
    // 810.
    val imageRequest =
        remember(processedUrl) {
            ImageRequest
                .Builder(context)
                .data(processedUrl)
                .size(
                    Size(
                        (screenWidthPx * 0.75).toInt(),
                        (screenHeightPx * 0.75).toInt(),
                    ),
                ).build()
        }

    val tracker = LocalImageStateTracker.current

    // Both callbacks are remembered per tracker, so the painter receives stable lambdas. Each one
    // reports the request data as a string, which here is processedUrl.
    val onLoadSuccess =
        remember(tracker) {
            { state: AsyncImagePainter.State.Success ->
                val url = state.result.request.data.toString()
                tracker.onState(url)
            }
        }
    val onError =
        remember(tracker) {
            { state: AsyncImagePainter.State.Error ->
                val url = state.result.request.data.toString()
                tracker.onState(url)
            }
        }

    val imagePainter =
        rememberAsyncImagePainter(
            model = imageRequest,
            onSuccess = onLoadSuccess,
            onError = onError,
        )

    // A missing alt yields an empty description.
    val contentDescription = model?.alt ?: ""

    // Cover with fill on both axes crops; cover with any other width or height fits; every other
    // display type, including null, fills the width.
    val contentScale =
        if (model?.displayHeight is FillDisplayProp && model.displayWidth is FillDisplayProp &&
            model?.displayType == DisplayType.cover
        ) {
            ContentScale.Crop
        } else if (model?.displayType == DisplayType.cover) {
            ContentScale.Fit
        } else {
            ContentScale.FillWidth
        }

    // A fixed value is read as dp; any other or null width adds no constraint. The height below
    // follows the same mapping.
    val widthModifier =
        when (val w = model?.displayWidth) {
            is FixDisplayProp -> Modifier.width(w.value.dp)
            is FillDisplayProp -> Modifier.fillMaxWidth()
            else -> Modifier
        }
    val heightModifier =
        when (val h = model?.displayHeight) {
            is FixDisplayProp -> Modifier.height(h.value.dp)
            is FillDisplayProp -> Modifier.fillMaxHeight()
            else -> Modifier
        }
    // A missing, zero or negative ratio adds no aspect ratio, since aspectRatio accepts only
    // positive values.
    val ratioModifier = model?.ratio?.toFloat()?.let { if (it > 0f) Modifier.aspectRatio(it) else Modifier } ?: Modifier

    // The trailing fillMaxWidth fills only as much width as the earlier width, height and ratio
    // constraints allow.
    Image(
        painter = imagePainter,
        contentDescription = contentDescription,
        modifier = modifier
            .then(widthModifier)
            .then(heightModifier)
            .then(ratioModifier)
            .fillMaxWidth(),
        contentScale = contentScale,
    )
}

@Preview
@Composable
fun DCImagePreview() {
    val imageInfo =
        ImageElementModel(
            src = "https://finalspaceapi.com/api/character/avatar/gary_goodspeed.png",
        )

    DCImage(DCImageInfo(imageInfo))
}

@Composable
fun RenderDCImage(
    info: DCImageInfo,
    modifier: Modifier = Modifier
) {
    val model = info.model

    // A null model is still rendered; only a model with visible set to false is skipped.
    if (model != null && !model.visible) {
        return
    }

    ElementWrapper(
        ElementWrapperContext.from(
            model = model,
            event =
                ElementWrapperContext.Event(
                    clickEvents = model?.clickEvents,
                    actionPayload = model?.actionPayload,
                ),
        ),
    ) {
        DCStyleContainer(style = info.style) {
            DCImage(info, modifier)
        }
    }
}

private fun replaceHttpWithHttps(url: String) = if (!url.startsWith("http")) {
    "https:$url" // no scheme given: prefix https
} else if (url.startsWith("http://")) {
    url.replaceFirst("http://", "https://")
} else {
    url
}
