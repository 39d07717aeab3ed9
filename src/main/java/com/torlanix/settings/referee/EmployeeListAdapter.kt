/*
 * Shows each RefereeEmployeeListInfo as a plain padded TextView holding the employee's name. The
 * list is kept as passed in and never changed here.
 */
package com.torlanix.settings.referee

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.data.model.referee.RefereeEmployeeListInfo

/** The employees of one store, by name. */
class EmployeeListAdapter(private val activity: Activity, private val employees: ArrayList<RefereeEmployeeListInfo>) : BaseAdapter() {
    override fun getCount() = employees.size

    override fun getItem(position: Int) = employees[position]

    /**
     * The row id is the employee's EmployeeId, so an item-click id identifies the employee.
     */
    override fun getItemId(position: Int) = employees[position].EmployeeId.toLong()

    /**
     * A null name becomes "", so the row shows blank text rather than "null".
     */
    fun getEmployeeName(position: Int): String = employees[position].Name.orEmpty()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView only when it is a TextView, which every row built here is.
        val view = convertView as? TextView ?: TextView(activity)
        // Converts 16dp to pixels using the screen density.
        val padding = UiUtils.dpToPx(16f, parent.resources.displayMetrics)
        view.setPadding(padding, padding, padding, padding)
        view.textSize = 16f
        view.text = getEmployeeName(position)
        return view
    }
}
