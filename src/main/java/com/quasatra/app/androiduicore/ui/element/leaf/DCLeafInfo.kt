/*
 * Turns text, image and icon element models plus their styles into info holders, and draws text
 * and icons inside ElementFrame, which receives the info and a type label. Style fields that are
 * null fall back to Compose's Unspecified values, so the surrounding theme decides. Icons are
 * drawn as text in an icon font that a composition local supplies.
 */
package com.quasatra.app.androiduicore.ui.element.leaf

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.quasatra.app.androiduicore.presentation.context.LocalIconFontFamily
import com.quasatra.app.androiduicore.presentation.style.parseColor
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.ElementFrame
import com.quasatra.app.morpheus.model.valueobject.IconElementModel
import com.quasatra.app.morpheus.model.valueobject.ImageElementModel
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.morpheus.model.valueobject.TextElementModel
import androidx.compose.ui.graphics.Color

data class DCTextInfo(override val style: Style?, override val model: TextElementModel?) : DCElementUIInfo

data class DCImageInfo(override val model: ImageElementModel?, override val style: Style? = null) : DCElementUIInfo

data class DCIconInfo(override val model: IconElementModel?, override val style: Style?) : DCElementUIInfo

/** The text in the style's color, size (sp) and weight. */
@Composable
fun RenderDCText(info: DCTextInfo) {
    // Every missing piece degrades to a default rather than failing. No model gives an empty
    // string, and a null from parseColor gives Color.Unspecified.
    ElementFrame(info, "Text") {
        Text(
            text = info.model?.text ?: "",
            color = parseColor(info.style?.color) ?: Color.Unspecified,
            fontSize = info.style?.fontSize?.sp ?: androidx.compose.ui.unit.TextUnit.Unspecified,
            fontWeight = info.style?.fontWeight?.let { FontWeight(it) },
        )
    }
}

/** The icon's ligature in the app's icon font; a name the font does not have draws nothing. */
@Composable
fun RenderDCIcon(info: DCIconInfo) {
    // Read before the frame. When no icon font is provided, the frame is still drawn but stays
    // empty.
    val iconFont = LocalIconFontFamily.current
    val name = info.model?.name
    ElementFrame(info, "Icon") {
        // All three checks must pass. For example, a name missing from iconFont.names leaves the
        // frame empty rather than spelling the raw name in letters. The size falls back to 24 sp.
        if (iconFont != null && name != null && name in iconFont.names) {
            Text(
                text = name,
                fontFamily = iconFont.fontFamily,
                color = parseColor(info.style?.color) ?: Color.Unspecified,
                fontSize = (info.model.size ?: 24).sp,
            )
        }
    }
}
