/*
 * Renders one coupon and wires its single action button. The setters must run and setupView must
 * inflate the layout before showCoupon, onFragmentResume or any callback touches the lateinit
 * fields. showCoupon resets the button, then the coupon's status picks either action, which sets a
 * label and a click handler, or noAction, which disables the button and shows a reason. Each
 * success callback ends in presenter.loadDetail, so the screen redraws from a fresh read; the fail
 * callbacks only open a dialog.
 */
package com.torlanix.module.coupon.ui.detail

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.service.CouponAnalytics
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/**
 * The coupon detail screen: the coupon, its state and the one action the state allows (collect, exchange for
 * points, refund the points), or why there is none.
 */
class DetailView(activity: Activity) : FrameLayout(activity), DetailContract.View {
    /**
     * Stays null unless setCouponAnalytics ran, and then showCoupon tracks nothing.
     */
    private var analytics: CouponAnalytics? = null
    private var from: String? = null
    /**
     * Set through setPresenter; onFragmentResume, the click handlers and the success callbacks
     * throw UninitializedPropertyAccessException if it is missing.
     */
    private lateinit var presenter: DetailPresenter
    private var activity: Activity = activity
    private var actionBarController: RetrofitActionBarFragment? = null
    /**
     * These views are bound only in setupView; a show callback that runs earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var status: TextView
    private lateinit var action: Button
    private lateinit var progress: ProgressBar

    fun setCouponAnalytics(analytics: CouponAnalytics) {
        this.analytics = analytics
    }

    fun setFrom(from: String?) {
        this.from = from
    }

    fun setPresenter(presenter: DetailPresenter) {
        this.presenter = presenter
    }

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun setActionBarController(controller: RetrofitActionBarFragment) {
        actionBarController = controller
    }

    fun setupView() {
        View.inflate(context, R.layout.coupon_detail_view, this)
        title = findViewById(R.id.coupon_detail_title)
        description = findViewById(R.id.coupon_detail_description)
        status = findViewById(R.id.coupon_detail_status)
        action = findViewById(R.id.coupon_detail_action)
        progress = findViewById(R.id.progress)
        // The bar title is set only if setActionBarController ran before setupView.
        actionBarController?.setActionBarTitle(R.string.coupon_detail_title)
    }

    /** Shown again (e.g. back from the login): the coupon is read afresh. */
    fun onFragmentResume() = presenter.loadDetail()

    override fun showCoupon(coupon: Coupon) {
        hideLoading()
        analytics?.trackDetail(coupon.id, from)
        title.text = coupon.title
        description.text = coupon.description
        status.setText(statusText(coupon.status))
        // The handler from the previous render is dropped and the button re-enabled, because an
        // earlier noAction may have disabled it.
        action.setOnClickListener(null)
        action.isEnabled = true
        findViewById<View>(R.id.coupon_detail_products).setOnClickListener {
            // The route takes slaveId as Long, and a null from goes as an empty string.
            NyRouteDestinations.couponProductActivityRoute(coupon.id, coupon.slaveId.toLong(), from.orEmpty()).navigate(activity)
        }
        when (coupon.status) {
            Coupon.Status.AVAILABLE -> action(R.string.detail_action_collect) {
                // Collecting needs a login: a guest is sent to the login screen and the presenter
                // is not called.
                if (LoginStatusHelper.isLogin()) presenter.collectCoupon(coupon) else NyRouteDestinations.toLogin().navigate(activity)
            }
            // The label carries the point price, so exchangePoint 500 fills the string's argument
            // with 500; this screen passes the Online channel.
            Coupon.Status.CAN_POINT_EXCHANGE -> action(context.getString(R.string.coupon_point_exchange_list_point_exchange, coupon.exchangePoint)) {
                presenter.exchangeCoupon(coupon, CouponManager.CouponExchangeChannel.Online)
            }
            // Refund is offered only when getEnable is exactly true; false or null shows the
            // exchanged reason instead.
            Coupon.Status.EXCHANGED -> if (presenter.getEnable() == true) action(R.string.coupon_detail_refund) { presenter.refundCoupon(coupon) } else noAction(R.string.coupon_detail_exchanged)
            Coupon.Status.COLLECTED -> noAction(R.string.coupon_detail_collected)
            Coupon.Status.USED -> noAction(R.string.detail_action_used)
            Coupon.Status.BEFORE_COLLECT_TIME -> noAction(R.string.coupon_detail_no_action_reason_before_time)
            Coupon.Status.AFTER_COLLECT_TIME -> noAction(R.string.coupon_detail_no_action_reason_after_time)
            // After this case, any other status, NO_MORE_COUPONS or null, ends at the out-of-stock
            // reason.
            Coupon.Status.POINT_NOT_ENOUGH -> noAction(R.string.coupon_detail_point_not_enough)
            else -> noAction(R.string.coupon_list_item_status_out_of_stock)
        }
    }

    /** The status line's words for [status], as the screen's other texts, from the string resources. */
    private fun statusText(status: Coupon.Status?): Int = when (status) {
        Coupon.Status.AVAILABLE -> R.string.coupon_detail_status_available
        Coupon.Status.CAN_POINT_EXCHANGE -> R.string.coupon_detail_status_point_exchange
        Coupon.Status.EXCHANGED -> R.string.coupon_detail_exchanged
        Coupon.Status.COLLECTED -> R.string.coupon_detail_collected
        Coupon.Status.USED -> R.string.detail_action_used
        Coupon.Status.BEFORE_COLLECT_TIME -> R.string.coupon_detail_no_action_reason_before_time
        Coupon.Status.AFTER_COLLECT_TIME -> R.string.coupon_detail_no_action_reason_after_time
        Coupon.Status.POINT_NOT_ENOUGH -> R.string.coupon_detail_point_not_enough
        // A null status, or any value not listed here, gets the invalidate text.
        Coupon.Status.NO_MORE_COUPONS -> R.string.coupon_list_item_status_out_of_stock
        else -> R.string.coupon_list_item_status_invalidate
    }

    /**
     * Resolves the resource id and delegates, so both overloads set the label and the handler the
     * same way.
     */
    private fun action(text: Int, onClick: () -> Unit) = action(context.getString(text), onClick)

    /**
     * Does not touch isEnabled; it relies on showCoupon having enabled the button just before.
     */
    private fun action(text: String, onClick: () -> Unit) {
        action.text = text
        action.setOnClickListener { onClick() }
    }

    /**
     * showCoupon cleared the click handler, so the disabled button carries no handler.
     */
    private fun noAction(reason: Int) {
        action.text = context.getString(reason)
        action.isEnabled = false
        action.setBackgroundResource(R.drawable.btn_coupon_detail_action_none)
    }

    override fun showLoading() {
        progress.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progress.visibility = View.GONE
    }

    /**
     * Hides the controls that need a coupon to act on.
     */
    override fun showEmptyView() {
        hideLoading()
        title.setText(R.string.coupon_detail_empty)
        action.visibility = View.GONE
        findViewById<View>(R.id.coupon_detail_products).visibility = View.GONE
    }

    override fun showErrorMessage(message: String) = DialogUtils.showMessageDialog(context, message)

    /**
     * Only the status line changes; title, description and button keep what an earlier render
     * left.
     */
    override fun showErrorView() {
        hideLoading()
        status.setText(R.string.coupon_detail_error)
    }

    override fun onCollectCouponSuccess(coupon: Coupon, message: String) {
        // An empty server message falls back to the default success text.
        ContextUtils.showToast(context, message.ifEmpty { context.getString(R.string.coupon_detail_collect_success) })
        presenter.loadDetail()
    }

    override fun showCollectCouponFail(title: String, message: String) = DialogUtils.showAlertDialog(context, message, null, title)

    override fun onExchangeCouponSuccess(coupon: Coupon, point: Int) {
        // point fills the string's argument; a 300-point exchange shows 300.
        ContextUtils.showToast(context, context.getString(R.string.coupon_detail_exchanged_points, point))
        presenter.loadDetail()
    }

    override fun showExchangeCouponFail(message: String) = DialogUtils.showMessageDialog(context, message)

    override fun showRefundCouponFail(message: String) = DialogUtils.showMessageDialog(context, message)

    /**
     * A refund succeeds without a message: the screen just reloads.
     */
    override fun onRefundCouponSuccess() = presenter.loadDetail()
}
