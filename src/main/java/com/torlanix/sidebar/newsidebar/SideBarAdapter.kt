/*
 * Drives the side bar's tree as one flat list that the adapter and its expand listener share. On a
 * tap that expands, the adapter first records the children's depth and shifts its own expanded
 * positions, then tells the listener where to insert them. A collapse does the same in reverse.
 * Each row's depth is kept by object identity, so its indent follows the row however its position
 * moves. Selection and expanded positions can be read out and set back, which lets a caller
 * restore them across rebuilt views.
 */
package com.torlanix.sidebar.newsidebar

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payments91app.sdk.wallet.StoredValueIdType
import com.torlanix.sidebar.models.SideBarInterface
import com.torlanix.sidebar.models.SideBarItem
import com.torlanix.wallet.WalletPageType
import java.util.IdentityHashMap

/**
 * The side bar's rows. A row with children expands and collapses on a tap (the listener edits the list, this
 * adapter keeps the expanded positions); any other row is reported as a click, a wallet row to the wallet listener.
 * The view type of a row is its depth (0 for the top level), which indents it.
 */
class SideBarAdapter : RecyclerView.Adapter<SideBarAdapter.RowHolder>() {

    interface OnExpandListener {
        fun onCollapse(currentPosition: Int, nextListSize: Int, itemViewType: Int)
        fun onSelectParent(currentParentPosition: Int)
        fun onExpand(currentPosition: Int, parentSidebar: SideBarInterface, nextList: List<SideBarInterface>, itemViewType: Int)
    }

    interface OnSideBarItemClickListener {
        fun onItemClick(navigateName: String, bundle: Bundle?, currentPosition: Int)
        fun onTrackClick(contentType: String, itemId: String, itemName: String, contentLink: String)
    }

    class RowHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var items: List<SideBarInterface> = emptyList()
    /**
     * Rows that were never expanded under a parent are absent and count as depth 0. Entries stay
     * after a collapse, so re-expanded rows indent the same.
     */
    private val depths = IdentityHashMap<SideBarInterface, Int>()
    /**
     * Holds the adapter positions of expanded parent rows, in order. Every insert or removal of
     * rows must go through shiftExpanded, or the markers and later collapses point at the wrong
     * rows.
     */
    private val expandedPositions = sortedSetOf<Int>()
    /**
     * -1 matches no position, so every row is drawn white.
     */
    private var selectedPosition = -1
    private var walletListener: ((WalletPageType) -> Unit)? = null
    private var expandListener: OnExpandListener? = null
    private var itemClickListener: OnSideBarItemClickListener? = null

    /** The list the view model edits in place when rows expand or collapse. */
    fun getItems(): List<SideBarInterface> = items

    fun setItems(items: List<SideBarInterface>) {
        this.items = items
        // Expanded positions are left untouched. Restoring state means calling
        // setExpandedPositions as well.
        notifyDataSetChanged()
    }

    fun clearItems() {
        items = emptyList()
        expandedPositions.clear()
        notifyDataSetChanged()
    }

    fun getSelectedPosition() = selectedPosition
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun getExpandedPositions(): Collection<Int> = expandedPositions.toList()
    /**
     * Triggers no redraw. The markers change at the next bind, for example after setItems.
     */
    fun setExpandedPositions(positions: Collection<Int>) {
        expandedPositions.clear()
        expandedPositions += positions
    }

    fun setOnWalletItemClickListener(listener: (WalletPageType) -> Unit) {
        walletListener = listener
    }

    fun setOnExpandListener(listener: OnExpandListener) {
        expandListener = listener
    }

    fun setOnSideBarItemClickListener(listener: OnSideBarItemClickListener) {
        itemClickListener = listener
    }

    override fun getItemCount() = items.size

    /**
     * Using depth as the view type gives each depth its own holders, which is needed because the
     * indent is set only when a holder is created.
     */
    override fun getItemViewType(position: Int) = depths[items[position]] ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val dp = parent.resources.displayMetrics.density
        val text = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // For example, depth 2 gives a left padding of 16 + 24 × 2 = 64 dp, which is 192 px at
            // density 3.
            setPadding(((16 + 24 * viewType) * dp).toInt(), (14 * dp).toInt(), (16 * dp).toInt(), (14 * dp).toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, if (viewType == 0) 16f else 14f)
        }
        return RowHolder(text)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // The cast throws for any row that is not a SideBarItem. SideBarMemberBarCode rows pass
        // because that class extends it.
        val item = items[position] as SideBarItem
        // Null entries are dropped, so a nextList holding only nulls counts as no children and
        // shows no marker.
        val children = item.nextList?.filterNotNull().orEmpty()
        val marker = when {
            children.isEmpty() -> ""
            position in expandedPositions -> "  ▲"
            else -> "  ▼"
        }
        holder.text.text = item.title + marker
        holder.text.setBackgroundColor(if (position == selectedPosition) Color.rgb(0xFF, 0xE0, 0xB2) else Color.WHITE)
        // The position is read at tap time, because rows inserted or removed above may have moved
        // this one without rebinding it.
        holder.text.setOnClickListener { onRowClick(holder.bindingAdapterPosition) }
    }

    private fun onRowClick(position: Int) {
        // NO_POSITION comes while the row is being removed or its layout is pending, so there is
        // no row to act on.
        if (position == RecyclerView.NO_POSITION) return
        val item = items[position] as SideBarItem
        val children = item.nextList?.filterNotNull().orEmpty()
        val viewType = getItemViewType(position)
        when {
            // On collapse, expanded rows below move up by the number of children, and the listener
            // is told how many rows to remove.
            children.isNotEmpty() && position in expandedPositions -> {
                shiftExpanded(position, -children.size)
                expandedPositions -= position
                expandListener?.onCollapse(position, children.size, viewType)
            }
            children.isNotEmpty() -> {
                // The depth is recorded before the listener inserts the children, so their first
                // bind already uses the deeper indent.
                children.forEach { depths[it] = viewType + 1 }
                shiftExpanded(position, children.size)
                expandedPositions += position
                // The listener hears the new selected parent first, then the expansion with the
                // children to insert after position.
                expandListener?.onSelectParent(position)
                expandListener?.onExpand(position, item, children, viewType)
            }
            // Wallet rows go only to the wallet listener, with the bundle's shop code, or null
            // without one. No tracking event is sent for them.
            item.navigateName == WALLET -> walletListener?.invoke(
                WalletPageType.StoredValue(item.bundle?.getString(WALLET_SHOP_CODE), StoredValueIdType.MembershipCard)
            )
            else -> {
                // The tap is tracked before navigating, with the bundle's custom link or an empty
                // string.
                itemClickListener?.onTrackClick("sidebar", item.navigateName, item.title, item.bundle?.getString(LINK).orEmpty())
                itemClickListener?.onItemClick(item.navigateName, item.bundle, position)
            }
        }
    }

    /** Moves the expanded positions below [position] by [delta] rows (children added or removed under it). */
    private fun shiftExpanded(position: Int, delta: Int) {
        // Shifts the later expanded positions. Example: expanded {2, 9}, and collapsing row 2 with
        // 3 children turns 9 into 6. Any shifted value that lands at or above position fell inside
        // the removed rows and is dropped.
        val below = expandedPositions.filter { it > position }
        expandedPositions -= below.toSet()
        expandedPositions += below.map { it + delta }.filter { it > position }
    }

    companion object {
        private const val WALLET = "Wallet"
        internal const val WALLET_SHOP_CODE = "com.torlanix.wallet.shopcode"
        private const val LINK = "com.torlanix.cms.customlinkurl"
    }
}
