/*
 * Reads its parent fragment as the filter parent and lists an "all" option followed by each of the
 * parent's product tags. It checks the option equal to the selected tag. A tap sends that choice
 * to the parent and closes the sheet.
 */
package com.torlanix.category.productfilter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlanix.R

/** The filter sheet of a list (its parent fragment): one product tag to keep, or all; a pick applies it. */
class SalePageBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The sheet must be shown as the child of a fragment that implements
        // SalePageListFilterParent; otherwise this cast throws.
        val parent = parentFragment as SalePageListFilterParent
        val selected = parent.getFilterInfo().selectedTag
        val group = RadioGroup(inflater.context)
        (listOf(null) + parent.getProductTagsCallback().getProductTags()).forEach { tag ->
            group.addView(RadioButton(inflater.context).apply {
                text = tag ?: getString(R.string.salepage_filter_all)
                isChecked = tag == selected
                // A click listener fires even on the option already checked, so tapping it still
                // applies it and closes the sheet.
                setOnClickListener {
                    parent.onFilterOptionSelected(SelectedSalePageListFilterOption(tag))
                    dismiss()
                }
            })
        }
        return group
    }
}
