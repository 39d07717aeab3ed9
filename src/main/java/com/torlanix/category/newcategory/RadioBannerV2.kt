/*
 * Builds three radio buttons, for large cards, grid and rows, each with a generated id, and keeps
 * a map from mode to button. The group's checked-change listener finds the mode of the checked id
 * and passes it to the listener set by setRadioBannerOnClickListener. setCheckedMode checks a
 * button through the group, so the listener runs for a checked mode too.
 */
package com.torlanix.category.newcategory

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup
import com.torlanix.R
import com.torlanix.base.enumator.ListMode
import com.torlanix.category.SalePageListMode

/** The list-mode switch: large cards, grid or rows; checking one calls the listener with its mode. */
class RadioBannerV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {
    /**
     * associate keeps the list's order, and addView runs in that order, so the buttons appear as
     * large, grid, list.
     */
    private val buttons = listOf(
        SalePageListMode.LARGE to R.string.salepage_mode_large,
        SalePageListMode.GRID to R.string.salepage_mode_grid,
        SalePageListMode.LIST to R.string.salepage_mode_list,
    ).associate { (mode, label) ->
        mode to RadioButton(context).apply {
            // A generated id is unique, so a checkedId always maps back to one button.
            id = generateViewId()
            setText(label)
        }.also { addView(it) }
    }
    private var listener: ((SalePageListMode) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        // Until a listener is set, checks change nothing else. An id outside the map, such as -1
        // after clearing, matches no entry.
        setOnCheckedChangeListener { _, checkedId ->
            buttons.entries.firstOrNull { it.value.id == checkedId }?.let { listener?.invoke(it.key) }
        }
    }

    fun setRadioBannerOnClickListener(listener: (SalePageListMode) -> Unit) {
        this.listener = listener
    }

    fun setCheckedMode(mode: ListMode) {
        // The ListMode constant's name must be GRID, LARGE or LIST; any other name makes valueOf
        // throw IllegalArgumentException.
        check(buttons.getValue(SalePageListMode.valueOf(mode.name)).id)
    }
}
