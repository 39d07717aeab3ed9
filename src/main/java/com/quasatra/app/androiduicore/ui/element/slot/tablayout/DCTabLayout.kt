/*
 * Names the kinds of section a tab layout can have, and draws the layout as its tab bar stacked
 * over its tab section, both passed in as composables.
 */
package com.quasatra.app.androiduicore.ui.element.slot.tablayout

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.ElementFrame
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.morpheus.model.valueobject.TabLayoutElementModel

/** The kind of element a tab layout's section is. */
enum class DCTabLayoutSectionType {
    TabSection, TabScrollBox, Unknown;

    companion object {
        /**
         * Matches the enum name exactly and case-sensitively. "TabScrollBox" gives TabScrollBox,
         * while "tabScrollBox" or any other string gives Unknown.
         */
        fun fromElementType(elementType: String): DCTabLayoutSectionType = entries.firstOrNull { it.name == elementType } ?: Unknown
    }
}

data class DCTabLayoutInfo(
    override val model: TabLayoutElementModel?,
    override val style: Style?,
    val sectionType: DCTabLayoutSectionType,
    val tabBar: @Composable () -> Unit,
    val tabSection: @Composable () -> Unit,
) : DCElementUIInfo

/** The tab bar above the tab section. */
@Composable
fun RenderTabLayoutElement(info: DCTabLayoutInfo) {
    ElementFrame(info, "TabLayout") {
        // The order inside the Column puts the bar on top of the section.
        Column {
            info.tabBar()
            info.tabSection()
        }
    }
}
