package com.torlanix.settings.referee

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.data.model.referee.RefereeLocationListInfo

/** The referee store list: header rows (id 0) and stores; the store being picked is highlighted. */
class LocationListAdapter(private val activity: Activity?) : BaseAdapter() {
    /** How the list was built: nearest first (the first store is the nearest), all stores, or a search's matches. */
    enum class ListType { Nearest, All, FitSearch }

    private var items: List<RefereeLocationListInfo?> = emptyList()
    private var type = ListType.All
    private var picked = -1

    fun setItems(list: List<RefereeLocationListInfo?>, listType: ListType) {
        items = list
        type = listType
        picked = -1
        notifyDataSetChanged()
    }

    fun clearItems() = setItems(emptyList(), type)

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = items[position]?.LocationId?.toLong() ?: 0L

    /** The store's name; the store asked for is the one being picked, highlighted until [unselectItem]. */
    fun getItemName(position: Int): String {
        picked = position
        notifyDataSetChanged()
        return items[position]?.Name.orEmpty()
    }

    fun unselectItem(position: Int) {
        if (picked == position) picked = -1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView as? TextView ?: TextView(activity)
        val header = getItemId(position) == 0L
        val padding = UiUtils.dpToPx(16f, parent.resources.displayMetrics)
        view.setPadding(padding, padding / 2, padding, padding / 2)
        view.text = items[position]?.Name
        view.textSize = if (header) 13f else 16f
        view.setTypeface(null, if (type == ListType.Nearest && position == 1) Typeface.BOLD else Typeface.NORMAL)
        view.setBackgroundColor(
            when {
                header -> Color.LTGRAY
                position == picked -> CmsColor.getInstance().headerBackgroundColor()
                else -> Color.TRANSPARENT
            }
        )
        return view
    }
}
