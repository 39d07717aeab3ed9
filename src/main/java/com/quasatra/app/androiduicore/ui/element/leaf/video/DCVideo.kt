/*
 * Draws a video element by hosting the platform VideoView inside Compose through AndroidView. The
 * source URL is normalized on each composition. The view's tag remembers which URL it last loaded,
 * so recompositions leave playback alone.
 */
package com.quasatra.app.androiduicore.ui.element.leaf.video

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.ElementFrame
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.morpheus.model.valueobject.VideoElementModel

data class DCVideoInfo(override val style: Style?, override val model: VideoElementModel?) : DCElementUIInfo

/**
 * The video (http rewritten to https) in a 16:9 platform VideoView, started at once when the
 * model says autoPlay and restarted at its end when it says loop.
 */
@Composable
fun RenderDCVideo(info: DCVideoInfo) {
    val model = info.model
    val src = model?.src?.replaceFirst(Regex("^(http://|//)"), "https://")
    ElementFrame(info, "Video") {
        AndroidView(
            factory = { context -> VideoView(context) },
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
            update = { view ->
                if (src != null && view.tag != src) {
                    // Storing src first means a later update with the same URL skips the reload,
                    // which would otherwise restart playback.
                    view.tag = src
                    view.setVideoURI(Uri.parse(src))
                    // Looping is set on the MediaPlayer, which is handed over only once the video
                    // is prepared.
                    view.setOnPreparedListener { player -> player.isLooping = model.loop == true }
                    if (model.autoPlay == true) view.start()
                }
            },
        )
    }
}
