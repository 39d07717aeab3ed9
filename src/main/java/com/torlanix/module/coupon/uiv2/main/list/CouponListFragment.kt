/*
 * Shows the shop's coupon list. It first fetches the filter options, which may also correct the
 * selected type, builds one button per option and then loads the list for the current filter. The
 * filter field is the shared state: the argument sets its starting type, the fetch and the buttons
 * replace it, and every reload reads it. After a collect, a toast shows the outcome and the list
 * reloads so the row's state updates. Work runs in the view's lifecycle scope, so it ends with the
 * view.
 */
package com.torlanix.module.coupon.uiv2.main.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.base.router.args.coupon.CouponMainNavigator
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.module.coupon.uiv2.main.filter.data.SelectedCouponFilter
import com.torlanix.module.coupon.uiv2.main.list.data.CollectingStatus
import com.torlanix.module.coupon.uiv2.main.list.data.CouponListApiEntity
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import kotlinx.coroutines.launch

/**
 * The shop's coupon list (the coupon module's main screen, opened from the side bar): filter buttons, one per
 * coupon type the shop has, over the coupons of the chosen type that the member may still collect. A row opens
 * the coupon's detail; its button collects it.
 */
class CouponListFragment : Fragment() {
    private lateinit var repo: CouponListRepo
    private val adapter = CouponListAdapter()
    /**
     * Starts with the defaults: ECoupon type, any store, all channels, any category. The argument
     * or the filter fetch may then replace the type.
     */
    private var filter = SelectedCouponFilter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        repo = CouponListRepo(requireContext())
        // The argument must be an exact CouponType name. valueOf throws IllegalArgumentException
        // on any other string, and that fails view creation.
        arguments?.getString(CouponMainNavigator.ARG_COUPON_TYPE)?.let { filter = filter.copy(couponType = CouponType.valueOf(it)) }
        val view = inflater.inflate(R.layout.coupon_list_fragment, container, false)
        view.findViewById<RecyclerView>(R.id.coupon_list_recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@CouponListFragment.adapter
        }
        requireActivity().title = getString(R.string.coupon_list_title)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.coupon_list_point_exchange).setOnClickListener {
            NyRouter.build(R.string.routingCouponPointExchangeListActivity).navigate(it.context)
        }
        load(view.findViewById(R.id.coupon_list_filters))
    }

    /** Fetches the filter's options (buttons) and then the list of the selected filter. */
    private fun load(filters: LinearLayout) = viewLifecycleOwner.lifecycleScope.launch {
        // Only the result is read; the errors in the FailableResult are dropped. A failed fetch
        // therefore still yields one button, for the current type.
        val fetched = repo.fetchCouponFilter(filter).result
        // This is set before reload so the list matches the buttons. For example, a type the shop
        // does not offer becomes its first offered type.
        filter = fetched.selected
        filters.removeAllViews()
        fetched.options.forEach { option ->
            filters.addView(Button(filters.context).apply {
                text = option.couponType.name
                setOnClickListener {
                    repo.trackCouponFilter(option)
                    // Only the type changes; store, channel, category and sort stay as they were.
                    filter = filter.copy(couponType = option.couponType)
                    reload()
                }
            })
        }
        reload()
    }

    private fun reload() {
        viewLifecycleOwner.lifecycleScope.launch {
            // A failure keeps the rows already shown and only toasts the error message.
            runCatching { repo.fetchCouponList(filter) }
                .onSuccess { adapter.submit(it.result) }
                .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
        }
    }

    private fun collect(couponId: Long) = viewLifecycleOwner.lifecycleScope.launch {
        // A thrown error is folded into Fail with its message, so one when handles both paths.
        // Fail("") shows the generic failure title. The first-download statuses also fall to that
        // title.
        val message = when (val status = runCatching { repo.generalCollectCoupon(couponId).collectingStatus }.getOrElse { CollectingStatus.Fail(it.message.orEmpty()) }) {
            is CollectingStatus.Success -> status.message.ifEmpty { getString(R.string.coupon_detail_collect_success) }
            is CollectingStatus.Fail -> status.reason.ifEmpty { getString(R.string.ecoupon_get_fail_title) }
            else -> getString(R.string.ecoupon_get_fail_title)
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        // The list reloads whether or not the collect succeeded, so gates such as stock are shown
        // fresh.
        reload()
    }

    /**
     * It is inner so that each row's button can call the fragment's collect.
     */
    private inner class CouponListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items = emptyList<CouponListApiEntity>()

        fun submit(items: List<CouponListApiEntity>) {
            this.items = items
            // The whole list is replaced and redrawn; there is no diffing.
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.coupon_list_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // A missing id becomes 0, and that 0 still goes to collect and to the detail route.
            val couponId = item.coupon.couponId ?: 0L
            holder.itemView.findViewById<TextView>(R.id.coupon_list_item_title).text = item.coupon.title
            holder.itemView.findViewById<TextView>(R.id.coupon_list_item_period).text = item.periodText
            holder.itemView.findViewById<Button>(R.id.coupon_list_item_collect).apply {
                isEnabled = item.isCollectable
                // Out of stock is checked first. A coupon that is both out of stock and outside
                // the member's tier reads out of stock, disabled.
                setText(when {
                    !item.isCouponAvailable -> R.string.coupon_list_item_status_out_of_stock
                    !item.memberLevelValidity || !item.isMemberCollectionAvailable -> R.string.coupon_list_item_member_only
                    else -> R.string.detail_action_collect
                })
                setOnClickListener { collect(couponId) }
            }
            // A row tap opens the detail with slave id 0, even when the collect button is
            // disabled.
            holder.itemView.setOnClickListener { NyRouteDestinations.couponDetailRoute(couponId, 0L, "CouponList").navigate(it.context) }
        }
    }
}
