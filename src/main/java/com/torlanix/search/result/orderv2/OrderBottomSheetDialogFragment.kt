package com.torlanix.search.result.orderv2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlanix.base.enumator.IOrderByEnum
import com.torlanix.category.OrderByEnum
import com.torlanix.category.OrderListItemClickListener
import com.torlanix.category.SearchOrderByEnum

/**
 * The order sheet of a list: the orders of a category list ([type] 0; the curator's order only when
 * [curatorable]) or of a search result (other types), the selected one checked; a pick goes to the listener and closes the sheet.
 */
class OrderBottomSheetDialogFragment(private val type: Int, private val curatorable: Boolean) : BottomSheetDialogFragment() {
    private var listener: OrderListItemClickListener? = null
    private var selected: IOrderByEnum? = null
    private var group: RadioGroup? = null

    fun setOnOrderItemClickListener(listener: OrderListItemClickListener) {
        this.listener = listener
    }

    /** Checks [order] (also when the sheet is already shown). */
    fun setSelectedOrder(order: IOrderByEnum) {
        selected = order
        group?.let { g -> (0 until g.childCount).forEach { (g.getChildAt(it) as RadioButton).isChecked = orders()[it] == order } }
    }

    private fun orders(): List<IOrderByEnum> = when (type) {
        0 -> OrderByEnum.entries.filter { curatorable || it != OrderByEnum.Curator }
        else -> SearchOrderByEnum.entries
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val group = RadioGroup(inflater.context).also { this.group = it }
        orders().forEach { order ->
            group.addView(RadioButton(inflater.context).apply {
                setText(order.getResourceId())
                isChecked = order == selected
                setOnClickListener {
                    listener?.onOrderItemClick(order)
                    dismiss()
                }
            })
        }
        return group
    }

    override fun onDestroyView() {
        group = null
        super.onDestroyView()
    }
}
