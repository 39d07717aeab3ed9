/*
 * Shows the point-exchange coupons in a RecyclerView built in code. onViewCreated launches a
 * repository fetch in the view lifecycle scope, and on success hands the list to the adapter. A
 * failure is swallowed by runCatching and leaves only the trailing row. The adapter adds one row
 * after the coupons, so the item count is the list size plus one, and each layout id doubles as
 * the view type.
 */
package com.torlanix.module.coupon.ui.point

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.base.router.args.coupon.CouponMainNavigator
import com.torlanix.base.router.args.coupon.CouponMainTabEnum
import com.torlanix.data.model.ecoupon.v2.Coupon
import com.torlanix.module.coupon.ui.list.viewholder.CouponListItemViewHolder
import com.torlanix.module.coupon.ui.point.viewholder.CouponPointExchangeListMyCouponBtnViewHolder
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import kotlinx.coroutines.launch

/**
 * The coupons the member can exchange for points (opened from the coupon list): a row per coupon with its price
 * in points, opening its detail where the exchange is made, and a last "my coupons / more" row back to the
 * coupon list.
 */
class CouponPointExchangeListFragment : Fragment() {
    /**
     * Lives as long as the fragment, so each RecyclerView built in onCreateView reattaches the
     * same adapter and its list.
     */
    private val adapter = PointExchangeAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            id = R.id.coupon_list_recycler
            layoutManager = LinearLayoutManager(context)
            adapter = this@CouponPointExchangeListFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().title = getString(R.string.coupon_list_point_exchange)
        viewLifecycleOwner.lifecycleScope.launch {
            // A failure, including cancellation when the view goes away, is caught here, and the
            // adapter keeps its previous list.
            runCatching { CouponPointExchangeListRepo().getPointExchangeCoupons() }.onSuccess(adapter::submit)
        }
    }

    private class PointExchangeAdapter : RecyclerView.Adapter<CouponListItemViewHolder>() {
        private var coupons = emptyList<Coupon>()

        fun submit(coupons: List<Coupon>) {
            this.coupons = coupons
            // Refreshes the whole list, so every row is rebound, the trailing one included.
            notifyDataSetChanged()
        }

        /** The coupons, then the "my coupons / more" row. */
        override fun getItemCount() = coupons.size + 1

        /**
         * Positions below size are coupons, and position size is the more row: with 3 coupons it
         * is position 3, and with none it is position 0.
         */
        override fun getItemViewType(position: Int) = if (position < coupons.size) R.layout.coupon_list_item else R.layout.coupon_point_exchange_list_more

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponListItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            // Any other view type gets the more-button holder, which extends
            // CouponListItemViewHolder so one adapter type covers both rows.
            return if (viewType == R.layout.coupon_list_item) CouponListItemViewHolder(view) else CouponPointExchangeListMyCouponBtnViewHolder(view)
        }

        override fun onBindViewHolder(holder: CouponListItemViewHolder, position: Int) {
            val context = holder.itemView.context
            // The kind of row is told from the holder's class, not the position.
            if (holder is CouponPointExchangeListMyCouponBtnViewHolder) {
                holder.myCouponMoreButton.setOnClickListener { CouponMainNavigator(context).getNavigator(CouponMainTabEnum.CouponList).navigate(context) }
                return
            }
            val coupon = coupons[position]
            holder.itemView.findViewById<TextView>(R.id.coupon_list_item_title).text = coupon.title
            holder.itemView.findViewById<Button>(R.id.coupon_list_item_collect).apply {
                // A null price shows as 0 points.
                text = context.getString(R.string.coupon_point_exchange_list_point_exchange, coupon.exchangePoint ?: 0)
                // A null couponId goes to the route as 0, with slave id 0 and a fixed source tag.
                setOnClickListener { NyRouteDestinations.couponDetailRoute(coupon.couponId ?: 0L, 0L, "PointExchangeList").navigate(context) }
            }
        }
    }
}
