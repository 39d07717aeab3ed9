/*
 * Lists the last result's product tags as radio buttons, headed by an "all" choice. The tag of the
 * current query is checked. A click stores the picked tag in the activity-scoped
 * SearchResultViewModel, which the result screen shares, and closes the sheet.
 */
package com.torlanix.search.result.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlanix.R
import com.torlanix.search.result.SearchResultViewModel

/** The search result's filter sheet: one product tag of the result to keep, or all; a pick searches again. */
class SearchFilterBottomSheetDialogFragment : BottomSheetDialogFragment() {
    private val viewModel: SearchResultViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val selected = viewModel.queryOptions.value?.tag
        val group = RadioGroup(inflater.context)
        (listOf(null) + viewModel.getFilterTags()).forEach { tag ->
            group.addView(RadioButton(inflater.context).apply {
                text = tag ?: getString(R.string.salepage_filter_all)
                // With no filter set, the selection is null and matches the leading null entry, so
                // "all" is the one checked.
                isChecked = tag == selected
                setOnClickListener {
                    // Picking "all" passes null, which clears the filter and sets the filter count
                    // back to 0.
                    viewModel.setFilterTag(tag)
                    dismiss()
                }
            })
        }
        return group
    }
}
