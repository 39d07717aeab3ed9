/*
 * Shows one coupon together with the products it applies to, as a two-column grid of a coupon
 * header row, an optional category filter row, product cards and an empty-state row, with a
 * collect/use button at the bottom. The fragment is the view for an injected presenter.
 * onCreateView reads the arguments, injects with them and attaches itself, and onResume asks for
 * data. The presenter then calls back methods such as onCouponLoaded, onProductsLoaded and
 * renderCouponButton. Every row lives in the shared `wrappers` list at slots taken from
 * CouponProductAdapter.ITEM_POSITION, and each change to it is followed by an adapter
 * notification. Product cards are also registered in productCardDataSource so the
 * ProductCardViewModel can redraw them on refresh.
 */
package com.torlanix.module.coupon.ui.product

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.NyBottomNavigationViewUtils
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.menu.INyMenuItem
import com.torlanix.base.menu.MenuEnum
import com.torlanix.base.menu.MenuItemUtils
import com.torlanix.base.menu.shareview.ShareActionProvider
import com.torlanix.base.router.args.O2OLocationListFragmentArgs
import com.torlanix.base.router.args.toContentRedirect
import com.torlanix.base.router.args.productPageRoute
import com.torlanix.base.utils.datetimeformatter.DateTimeFormatter
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.base.views.dialog.LoadingDialogFragment
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.categorytree.CategoryTreeBottomSheetDialogFragment
import com.torlanix.categorytree.CategoryTreeBottomSheetViewModel
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.data.model.category.Category
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.dagger.ComponentProvider
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.router.CouponOfflineUseActivityArgs
import com.torlanix.module.coupon.service.CollectCouponException
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.module.coupon.ui.use.offline.wrapper.LegacyCouponVerificationType
import com.torlanix.module.coupon.ui.utils.CouponDialogUtils
import com.torlanix.nineyirouter.EmptyRouteCallBack
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.routeargs.argsgen.O2OLocationListFragmentEntryObj
import com.torlanix.routeargs.argsgen.couponOfflineUseRoute
import com.torlanix.share.ShareableV2
import com.torlanix.ui.ECouponDetailMode
import com.torlanix.ui.ShippingFeeECouponDetailMode
import javax.inject.Inject

/**
 * Implements the presenter contract's view, so the presenter can push results in. It is also the
 * Loadable of loadMoreScrollListener, so scrolling toward the end of the list calls onLoadMore.
 */
class CouponProductFragment : RetrofitActionBarFragment(), CouponProductContract.View,
    NewLoadMoreScrollListener.Loadable {

    /**
     * Set by injectDependencies, which runs inside onCreateView; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: CouponProductPresenter

    /**
     * Gets `wrappers` in setupRecyclerView; every later change to that list in this class is
     * followed by a notify call on this adapter.
     */
    @Inject
    lateinit var adapter: CouponProductAdapter

    @Inject
    lateinit var couponManager: CouponManager

    /**
     * Each view below is looked up on first access from rootView and cast with `as`. Touching one
     * before onCreateView has inflated rootView fails, because a null cannot be cast to the
     * non-null type.
     */
    private val loadingIconView: ImageView by lazy {
        rootView?.findViewById<ImageView>(R.id.coupon_product_btn_use_coupon_action_loading) as ImageView
    }
    /**
     * Assigned in initLoadingAnimator; renderCouponButton and the button-loading methods start or
     * cancel it, so they may only run after onCreateView.
     */
    private lateinit var bottomButtonLoadingAnimator: ObjectAnimator

    private val floatingToolbox: FloatingToolbox by lazy {
        rootView?.findViewById<FloatingToolbox>(R.id.coupon_product_floating_toolbox) as FloatingToolbox
    }

    private val useCouponText: TextView by lazy {
        rootView?.findViewById<TextView>(R.id.coupon_product_btn_use_coupon_action) as TextView
    }

    private val useCouponLayout: FrameLayout by lazy {
        rootView?.findViewById<FrameLayout>(R.id.coupon_product_btn_use_coupon) as FrameLayout
    }

    private val errorLayout: ConstraintLayout by lazy {
        rootView?.findViewById<ConstraintLayout>(R.id.coupon_product_error) as ConstraintLayout
    }

    private val recyclerView: RecyclerView by lazy {
        rootView?.findViewById<RecyclerView>(R.id.recycler_view) as RecyclerView
    }
    private val emptyView: ImageView by lazy { rootView?.findViewById<ImageView>(R.id.empty_view) as ImageView }
    private val progressBar: ProgressBar by lazy { rootView?.findViewById<ProgressBar>(R.id.progress) as ProgressBar }
    private val reloadButton: TextView by lazy { rootView?.findViewById<TextView>(R.id.btn_reload) as TextView }
    private val goHomeButton: TextView by lazy { rootView?.findViewById<TextView>(R.id.btn_go_home) as TextView }
    /**
     * One dialog instance is shared by showLoading and hideLoading.
     */
    private val loadingDialog: LoadingDialogFragment by lazy { LoadingDialogFragment() }
    /**
     * Built in createLoginDialog only when a context exists, and shown from onUseCouponClick when
     * a logged-out user tries to collect.
     */
    private lateinit var loginDialog: AlertDialog
    /**
     * Passes this fragment as the Loadable, so scrolling reaches onLoadMore. It is reset in
     * onCouponUpdated so that paging starts over.
     */
    private val loadMoreScrollListener = NewLoadMoreScrollListener(this, null)
    /**
     * Scoped to the activity, so the category bottom sheet reads the same categories that
     * onCategoriesLoaded stores.
     */
    private val categoryViewModel: CategoryTreeBottomSheetViewModel by activityViewModels()
    lateinit var productCardViewModel: ProductCardViewModel
    /**
     * Handed to the ProductCardViewModel factory in onCreate. This fragment fills its card map,
     * screen name, list mode and collection ids, then calls refresh.
     */
    private val productCardDataSource = DefaultProductCardDataSource()
    /**
     * Starts with two placeholder rows, a coupon row without a coupon and a category row with an
     * empty item, so the indexed writes at the COUPON_VIEW and CATEGORY slots have something to
     * replace before any data arrives. Product rows are added at the PRODUCT slot or appended by
     * load-more. At most one empty row exists, because each add of one first removes them all.
     */
    val wrappers =
        arrayListOf<CouponProductWrapper<*>>(
            CouponProductCouponWrapper(),
            CouponProductCategoryWrapper(CategoryTreeItem(0, "", 0, emptyList()))
        )
    /**
     * The product rows of the current result set, kept apart so a fresh load can take exactly
     * these out of `wrappers` before inserting the new ones.
     */
    private var productWrappers = arrayListOf<CouponProductProductWrapper>()

    /**
     * Overwritten by readArguments; it decides the gift-coupon origin, the shopping-cart behaviour
     * and the origin passed to coupon detail.
     */
    private var fromSource: String = ARG_FROM_OTHER
    private var slaveId: Long = 0
    private var couponId: Long = 0
    private var categoryItem: CategoryTreeItem? = null
    private var coupon: Coupon? = null
    /**
     * True once the category row has been taken out. New product rows then go one slot earlier,
     * and onProductCountChanged stops writing the category slot. onCategorySelected clears it.
     */
    private var isCategoryRemoved = false
    /**
     * Set when the user confirms the login dialog. onResume reads it together with the login state
     * to run a single loadData(true).
     */
    private var isLoginRedirectPending = false
    private var rootView: View? = null
    private var shareMenuItem: INyMenuItem? = null

    override fun onCategoriesLoaded(categoryList: List<Category>) {
        categoryViewModel.setCategories(categoryList)
    }

    /**
     * Forwards the presenter's id list to the data source that the product cards read from.
     */
    override fun onRecommendedIds(data: List<String>) {
        productCardDataSource.setMemberCollectionIds(data)
    }

    /**
     * Shown on the parent fragment manager with an empty tag; hideLoading dismisses the same
     * instance.
     */
    override fun showLoading() {
        loadingDialog.show(parentFragmentManager, "")
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    /**
     * Any empty row is removed first. A load-more page is appended at the end of both lists. A
     * fresh load instead clears the card map, removes the previous product rows and inserts the
     * new ones at the PRODUCT slot. If PRODUCT.position is p, they go at p when the category row
     * exists and at p - 1 after it has been removed.
     */
    override fun onProductsLoaded(productList: List<SalePage>, isLoadMore: Boolean) {
        val newItems = productList.map { CouponProductProductWrapper(it) }
        wrappers.removeIf { it is CouponProductEmptyWrapper }
        if (isLoadMore) {
            productWrappers.addAll(newItems)
            wrappers.addAll(newItems)
        } else {
            // The card map is cleared only on a fresh load, so load-more keeps the cards of the
            // earlier pages.
            productCardDataSource.productCardMap.clear()
            wrappers.removeAll(productWrappers)
            productWrappers = ArrayList(newItems)
            if (isCategoryRemoved) {
                wrappers.addAll(CouponProductAdapter.ITEM_POSITION.PRODUCT.position - 1, newItems)
            } else {
                wrappers.addAll(CouponProductAdapter.ITEM_POSITION.PRODUCT.position, newItems)
            }
        }

        // Each sale page is keyed by its salePageId as a string, so a repeated id replaces the
        // earlier card entry.
        productList.forEach {
            productCardDataSource.productCardMap.put(it.salePageId.toString(), ProductCardEntity.from(it))
        }
        // Refresh runs after the map is filled, so the view model sees this page's cards before
        // the adapter redraws.
        productCardViewModel.refresh()

        adapter.notifyDataSetChanged()
    }

    /**
     * Only makes the image visible; the rows in `wrappers` are left as they are.
     */
    override fun showEmptyView() {
        emptyView.visibility = View.VISIBLE
    }

    /**
     * A null coupon changes nothing. Otherwise every product row and any older empty row is
     * replaced by a single empty row carrying the coupon. The card map is cleared and the scroll
     * listener is reset, so a later load-more starts from scratch.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCouponUpdated(coupon: Coupon?) {
        coupon?.let {
            wrappers.removeIf { wrapper -> wrapper is CouponProductEmptyWrapper }
            wrappers.removeIf { wrapper -> wrapper is CouponProductProductWrapper }
            wrappers.add(CouponProductEmptyWrapper(coupon))

            productCardDataSource.productCardMap.clear()
            loadMoreScrollListener.reset()
            adapter.notifyDataSetChanged()

            productCardViewModel.refresh()
        }
    }

    /**
     * The page view is sent only when the first coupon arrives; later loads only replace the
     * stored coupon. The onResume call to trackPageView sends nothing until this has set the
     * coupon.
     */
    override fun onCouponLoaded(coupon: Coupon) {
        if (this.coupon == null) {
            this.coupon = coupon
            trackPageView()
        } else {
            this.coupon = coupon
        }
        // The shipping check comes first, so a coupon flagged as both shipping and e-coupon gets
        // the shipping screen name and list mode.
        if (coupon.isShippingCoupon) {
            productCardDataSource.setScreenName(getString(com.torlanix.module.base.R.string.fa_shipping_coupon_detail))
            productCardDataSource.setListMode(ShippingFeeECouponDetailMode())
        } else {
            productCardDataSource.setScreenName(getString(com.torlanix.module.base.R.string.fa_e_coupon_detail))
            productCardDataSource.setListMode(ECouponDetailMode())
        }
        // Replaces the coupon placeholder in place, so only that row is redrawn.
        wrappers[CouponProductAdapter.ITEM_POSITION.COUPON_VIEW.position] = CouponProductCouponWrapper(coupon)
        adapter.notifyItemChanged(CouponProductAdapter.ITEM_POSITION.COUPON_VIEW.position)
        // When the coupon is neither shipping nor e-coupon, the action bar title stays as it was.
        if (coupon.isShippingCoupon) {
            setActionBarTitle(R.string.coupon_product_shipping_coupon_title)
        } else if (coupon.isECoupon) {
            setActionBarTitle(R.string.coupon_product_title)
        }
    }

    /**
     * Maps the coupon status to an action. COLLECT uses the themed button style, NON_COLLECT a
     * disabled grey style, and NO_SHOW hides the bar. Any other action leaves the style unchanged.
     * In every case the text is set from the status, the spinner is stopped, and the click
     * listener is replaced by one that captures this call's action and coupon.
     */
    override fun renderCouponButton(coupon: Coupon) {
        val context = requireContext()
        val action = getCouponAction(coupon)
        when (action) {
            CouponProductContract.Action.COLLECT -> {
                CmsColor.getInstance().setButtonStyle(useCouponText)
                useCouponText.isEnabled = true
                useCouponLayout.visibility = View.VISIBLE
            }

            CouponProductContract.Action.NO_SHOW -> {
                hideUseCouponLayout()
            }

            CouponProductContract.Action.NON_COLLECT -> {
                useCouponText.isEnabled = false
                useCouponText.background =
                    ContextCompat.getDrawable(context, R.drawable.btn_coupon_detail_action_none)
                useCouponText.setTextColor(context.getColor(com.torlanix.module.base.R.color.cms_color_white))
                useCouponLayout.visibility = View.VISIBLE
            }

            else -> Unit
        }

        // Set after the when block, so even a hidden button carries the current status text.
        useCouponText.text = getCouponStatusText(coupon)
        loadingIconView.visibility = View.GONE
        bottomButtonLoadingAnimator.cancel()

        useCouponText.setOnClickListener {
            onUseCouponClick(action, coupon)
        }
    }

    override fun hideUseCouponLayout() {
        useCouponLayout.visibility = View.GONE
    }

    /**
     * Clears the text and blocks clicks while the icon spins. hideButtonLoading does not restore
     * the text; the next renderCouponButton sets it.
     */
    @SuppressLint("SetTextI18n")
    override fun showButtonLoading() {
        bottomButtonLoadingAnimator.start()
        useCouponText.text = ""
        useCouponText.isClickable = false
        loadingIconView.visibility = View.VISIBLE
    }

    override fun hideButtonLoading() {
        bottomButtonLoadingAnimator.cancel()
        useCouponText.isClickable = true
        loadingIconView.visibility = View.GONE
    }

    override fun showErrorLayout() {
        errorLayout.visibility = View.VISIBLE
    }

    override fun hideErrorLayout() {
        errorLayout.visibility = View.GONE
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    /**
     * Runs only while the category row exists and a category has been chosen. It copies the chosen
     * item with the new count and rewrites the CATEGORY slot. With no category chosen yet,
     * categoryItem is null and nothing changes.
     */
    override fun onProductCountChanged(count: Int) {
        if (!isCategoryRemoved) {
            categoryItem?.let {
                val category = it.copy(
                    count = count
                )
                if (category != null) {
                    categoryItem = category
                    wrappers[CouponProductAdapter.ITEM_POSITION.CATEGORY.position] =
                        CouponProductCategoryWrapper(
                            category
                        )
                    adapter.notifyItemChanged(CouponProductAdapter.ITEM_POSITION.CATEGORY.position)
                }
            }
        }
    }

    /**
     * Builds the message by error type. FAIL, UNKNOWN and any other type get a failure title and
     * the server's message. The two first-download types have no title and get a message built
     * from formatted dates.
     */
    override fun onCollectError(collectCouponException: CollectCouponException) {
        val errorType = collectCouponException.errorType
        val errorData = collectCouponException.firstDownloadData
        var title: CharSequence = ""
        val message: CharSequence = when (errorType) {
            CollectCouponException.ErrorType.FAIL,
            CollectCouponException.ErrorType.UNKNOWN -> {
                title = getString(R.string.ecoupon_get_fail_title)
                collectCouponException.errorMessage
            }

            // The dates are passed in the order first-download, start and end, matching the
            // placeholders of the format string.
            CollectCouponException.ErrorType.FIRST_DOWNLOAD_INVALID -> {
                getString(
                    R.string.coupon_collect_first_download_error_not_in_date,
                    DateTimeFormatter.of(errorData.firstDownloadDateTime).format().toString(),
                    DateTimeFormatter.of(errorData.startDateTime).format().toString(),
                    DateTimeFormatter.of(errorData.endDateTime).format().toString()
                )
            }

            CollectCouponException.ErrorType.FIRST_DOWNLOAD_ALREADY_COLLECTED -> {
                getString(
                    R.string.coupon_collect_first_download_error_already_collect,
                    DateTimeFormatter.of(errorData.firstDownloadDateTime).format().toString(),
                    DateTimeFormatter.of(errorData.takenDateTime).format().toString()
                )
            }

            else -> {
                title = getString(R.string.ecoupon_get_fail_title)
                collectCouponException.errorMessage
            }
        }
        // Without a context (fragment detached) no dialog is shown. An empty title or message is
        // left off the dialog. The dialog cannot be cancelled, so OK, which reloads the data, is
        // the only way to close it.
        context?.let {
            val builder = AlertDialog.Builder(it)
            if (title.isNotEmpty()) {
                builder.setTitle(title)
            }
            if (message.isNotEmpty()) {
                builder.setMessage(message)
            }
            builder.setPositiveButton(
                com.torlanix.R.string.ok
            ) { _, _ ->
                presenter.loadData(false)
            }
            builder.setCancelable(false)
            builder.show()
        }
    }

    /**
     * Confirming this message always leaves the screen for the home page.
     */
    override fun showMessage(msg: String) {
        DialogUtils.showMessageDialog(requireContext(), msg) { _, _ ->
            SchemeRouter.navigateToHome(context)
        }
    }

    /**
     * orEmpty makes the toast text empty instead of null when the fragment has no context.
     */
    override fun showCollectSuccess() {
        val message = context?.getString(R.string.coupon_detail_collect_success).orEmpty()
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Clears the removed flag and writes the chosen category into the CATEGORY slot. The `!!`
     * cannot fail because categoryItem was assigned on the line before.
     */
    override fun onCategorySelected(category: Category) {
        isCategoryRemoved = false
        categoryItem = CategoryTreeBottomSheetViewModel.toCategoryTreeItem(category)
        wrappers[CouponProductAdapter.ITEM_POSITION.CATEGORY.position] = CouponProductCategoryWrapper(categoryItem!!)
        adapter.notifyItemChanged(CouponProductAdapter.ITEM_POSITION.CATEGORY.position)
    }

    /**
     * The flag is set even when no category row is found. Later fresh loads therefore still insert
     * products one slot earlier.
     */
    override fun onCategoryRemoved() {
        isCategoryRemoved = true
        val categoryIndex = wrappers.indexOfFirst { it is CouponProductCategoryWrapper }
        if (categoryIndex != -1) {
            wrappers.removeAt(categoryIndex)
            adapter.notifyItemRemoved(categoryIndex)
        }
    }

    /**
     * Confirming the alert reloads the screen's data.
     */
    override fun showAlert(msg: String) {
        couponManager.createAlertDialog(context, msg) { _, _ ->
            presenter.loadData(false)
        }.show()
    }

    /**
     * Picks the detail-page origin from two inputs. From the shopping cart: point exchange gives
     * the cart point-exchange origin, otherwise the cart gift-coupon origin. From anywhere else:
     * point exchange gives ARG_FROM_POINT_EXCHANGE_GIFT_COUPON, otherwise
     * ARG_FROM_DIRECT_GIFT_COUPON_LIST.
     */
    override fun navigateToGiftCoupon(isPointExchange: Boolean) {
        val from = when (fromSource) {
            ARG_FROM_SHOPPING_CART_ECOUPON -> {
                if (isPointExchange)
                    ARG_FROM_SHOPPING_CART_GIFT_COUPON_POINT_EXCHANGE
                else
                    ARG_FROM_SHOPPING_CART_GIFT_COUPON
            }

            else -> {
                if (isPointExchange)
                    ARG_FROM_POINT_EXCHANGE_GIFT_COUPON
                else
                    ARG_FROM_DIRECT_GIFT_COUPON_LIST
            }
        }

        // Opens the coupon detail with slave id 0 and finishes this activity once the route
        // arrives, so this screen is not left behind it.
        NyRouteDestinations.couponDetailRoute(
            couponId,
            0L,
            from
        ).navigate(
            context,
            object : EmptyRouteCallBack() {
                override fun onArrival(route: RouteMeta) {
                    requireActivity().finish()
                }
            }
        )
    }

    /**
     * Passes whether the user came from the shopping cart, so the product page can act on that
     * origin.
     */
    private fun navigateToProduct(data: SalePage) {
        NyRouteDestinations.productPageRoute(
            data.salePageId,
            isFromShoppingCart()
        ).navigate(activity)
    }

    /**
     * Each cycle turns the icon through 720 degrees, two full turns, in 600 ms. It restarts from
     * the beginning forever and slows toward the end of every cycle. Only renderCouponButton or
     * hideButtonLoading stops it.
     */
    private fun initLoadingAnimator() {
        val animator = ObjectAnimator.ofFloat(loadingIconView, View.ROTATION, 720f)
        animator.repeatMode = ValueAnimator.RESTART
        animator.repeatCount = ValueAnimator.INFINITE
        animator.duration = 600L
        animator.interpolator = DecelerateInterpolator(1.3f)
        bottomButtonLoadingAnimator = animator
    }

    /**
     * The span lookup reads `wrappers` by adapter position, so `wrappers` must always match what
     * the adapter shows; each change here is followed by a notify call.
     */
    private fun setupRecyclerView() {
        adapter.setOnItemClickListener(setUpItemClickListener())
        recyclerView.addItemDecoration(CouponProductItemDecoration())
        recyclerView.addOnScrollListener(loadMoreScrollListener)
        recyclerView.adapter = adapter

        // Two spans: a product row takes one, so products sit two per row, while every other row
        // takes both and spans the full width.
        val layoutManager = GridLayoutManager(context, 2)
        // Product items take one column, all other items span the full width
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (wrappers[position].viewType == WRAPPER_TYPE_PRODUCT) {
                    1
                } else {
                    2
                }
            }
        }
        recyclerView.layoutManager = layoutManager
        // The data is handed over after the layout manager is set, so the first layout already
        // uses the span lookup.
        adapter.setData(wrappers)
    }

    /**
     * Confirming marks the login redirect as pending before routing to login. onResume then sees
     * the flag when the user returns.
     */
    private fun createLoginDialog() {
        context?.let {
            loginDialog = AlertDialog.Builder(it)
                .setTitle(R.string.coupon_take_login_dialog_message)
                .setPositiveButton(com.torlanix.R.string.ok) { _, _ ->
                    isLoginRedirectPending = true
                    NyRouteDestinations.loginRoute().navigate(activity)
                }
                .create()
        }
    }

    /**
     * Sends nothing until both a context and a coupon exist. The e-coupon check comes first here,
     * the opposite of onCouponLoaded's order, and a coupon of neither kind is not tracked.
     */
    private fun trackPageView() {
        context?.let {
            coupon?.let { coupon ->
                when {
                    coupon.isECoupon -> {
                        AnalyticsManager.getInstance()
                            .sendScreenView(
                                it.getString(com.torlanix.module.base.R.string.fa_e_coupon_detail),
                                it.getString(R.string.coupon_product_title),
                                couponId.toString()
                            )
                    }

                    coupon.isShippingCoupon -> {
                        AnalyticsManager.getInstance()
                            .sendScreenView(
                                it.getString(com.torlanix.module.base.R.string.fa_shipping_coupon_detail),
                                it.getString(R.string.coupon_product_shipping_coupon_title),
                                couponId.toString()
                            )
                    }
                }
            }
        }
    }

    /**
     * Missing arguments keep the field defaults of 0, 0 and ARG_FROM_OTHER. Bundle.getString also
     * returns the default when the stored value is null, so newInstance(..., from = null) gives
     * ARG_FROM_OTHER.
     */
    private fun readArguments() {
        arguments?.let {
            slaveId = it.getLong(ARG_SLAVE_ID)
            couponId = it.getLong(ARG_COUPON_ID)
            fromSource = it.getString(ARG_FROM, ARG_FROM_OTHER)
        }
    }

    /**
     * Must run after readArguments, because the ids and the origin are bound into the component
     * when it is built.
     */
    private fun injectDependencies() {
        ComponentProvider.couponComponent.couponProductComponentBuilder()
            .compositeDisposableHelper(mCompositeDisposableHelper)
            .couponId(couponId)
            .slaveId(slaveId)
            .from(fromSource)
            .view(this)
            .fragment(this)
            .build()
            .inject(this)
    }

    /**
     * Styles the error layout's buttons: retry reloads the data, and the other button goes to the
     * home page.
     */
    private fun bindButtonClicks() {
        CmsColor.getInstance().setButtonStyle(reloadButton)
        reloadButton.setOnClickListener { onRetryClick() }
        CmsColor.getInstance().setTextButtonColor(goHomeButton)
        goHomeButton.setOnClickListener { onGoHomeClick() }
    }

    private fun setUpItemClickListener(): CouponProductAdapter.OnItemClickListener {
        return object : CouponProductAdapter.OnItemClickListener {
            /**
             * Opens the detail of the tapped coupon with its own id and slave id, keeping this
             * screen's origin.
             */
            override fun onCouponClick(coupon: Coupon) {
                NyRouteDestinations.couponDetailRoute(
                    coupon.id,
                    coupon.slaveId.toLong(),
                    fromSource
                ).navigate(context)
            }

            /**
             * Preselects the current category in the bottom sheet through its argument bundle. A
             * pick stores the category and asks the presenter for that category's products. The
             * sheet is shown on the activity's fragment manager.
             */
            override fun onCategoryClick(categoryTreeItem: CategoryTreeItem) {
                val categoryBottomSheetDialog = CategoryTreeBottomSheetDialogFragment()
                categoryBottomSheetDialog.setOnCategorySelectedListener { category ->
                    this@CouponProductFragment.categoryItem = category
                    presenter.loadProducts(category.categoryId)
                }

                val bundle = Bundle()
                bundle.putInt("key.category.tree.selected.id", categoryTreeItem.categoryId)
                categoryBottomSheetDialog.arguments = bundle
                categoryBottomSheetDialog.show(requireActivity().supportFragmentManager, "CouponCategory")
            }

            /**
             * App-verified coupons need a confirmation dialog first, POS-scan coupons open at
             * once, and other verification types do nothing.
             */
            override fun onOfflineUseClick(coupon: Coupon) {
                when (coupon.verificationType) {
                    LegacyCouponVerificationType.App -> {
                        context?.let {
                            CouponDialogUtils().showOfflineUseConfirmDialog(
                                it,
                                this@CouponProductFragment.getString(R.string.coupon_offline_dialog_confirm_use_msg),
                                CouponManager.getOfflineUseMessage(it, coupon, false)
                            ) {
                                navigateToOfflineUse(coupon)
                            }
                        }
                    }

                    LegacyCouponVerificationType.POSScan -> navigateToOfflineUse(coupon)
                    else -> {}
                }
            }

            /**
             * A restricted product needs confirmation unless the restriction status is exactly
             * true. A null status counts as not confirmed.
             */
            override fun onProductClick(data: SalePage, position: Int) {
                if (data.isRestricted && RestrictedProduct.getStatusLiveData().value != true) {
                    context?.let {
                        RestrictedProduct.showConfirmDialog(it, DialogInterface.OnClickListener { _, _ ->
                            navigateToProduct(data)
                        })
                    }
                } else {
                    navigateToProduct(data)
                }
            }

            override fun onLocationListClick() {
                NyRouteDestinations.toContentRedirect(
                    O2OLocationListFragmentEntryObj.key,
                    O2OLocationListFragmentArgs(NyConfigV2.getLocationListMode()).toBundle()
                ).navigate(context)
            }

            /**
             * Builds the offline-use launch data as an e-coupon with the coupon's verification
             * type converted for the next screen. It does nothing without a context.
             */
            private fun navigateToOfflineUse(coupon: Coupon) {
                context?.let {
                    val activityInfo = CouponOfflineUseActivityInfo(
                        coupon.id,
                        coupon.slaveId.toLong(),
                        CouponType.ECoupon,
                        null,
                        coupon.verificationType.toCouponVerificationType(),
                        false
                    )

                    val displayData = CouponOfflineUseDisplayData.fromCoupon(
                        coupon,
                        it,
                    )

                    NyRouteDestinations.couponOfflineUseRoute(CouponOfflineUseActivityArgs(activityInfo, displayData))
                        .navigate(it)
                }
            }
        }
    }

    private fun isFromShoppingCart(): Boolean {
        return ARG_FROM_SHOPPING_CART_ECOUPON == fromSource
    }

    /**
     * Adds the share item with its icon hidden; showShareMenuIcon reveals it later. The share
     * click is wired only when the action provider is a ShareActionProvider.
     */
    private fun setupShareMenu(menu: Menu) {
        activity?.let { currentActivity ->
            shareMenuItem = MenuItemUtils.addMenuItem(currentActivity, menu, MenuEnum.Share)
            shareMenuItem?.icon?.visibility = View.GONE
            (shareMenuItem?.actionProvider as? ShareActionProvider)?.setOnShareClickListener {
                shareECoupon(currentActivity)
            }
        }
    }

    override fun showShareMenuIcon() {
        shareMenuItem?.icon?.let {
            it.visibility = View.VISIBLE
        }
    }

    /**
     * For example, AVAILABLE with the action not hidden gives COLLECT, COLLECTED or EXCHANGED
     * gives NO_SHOW, and any status outside the listed ones, null included, falls to NON_COLLECT.
     */
    private fun getCouponAction(coupon: Coupon): CouponProductContract.Action {
        return when (coupon.status) {
            Coupon.Status.COLLECTED, Coupon.Status.EXCHANGED -> {
                CouponProductContract.Action.NO_SHOW
            }

            Coupon.Status.AVAILABLE, Coupon.Status.CAN_POINT_EXCHANGE -> {
                if (coupon.isActionHidden) {
                    CouponProductContract.Action.NO_SHOW
                } else {
                    CouponProductContract.Action.COLLECT
                }
            }

            else -> {
                CouponProductContract.Action.NON_COLLECT
            }
        }
    }

    /**
     * Has no else branch and is used as a value, so it must list every Status constant and null. A
     * new status will not compile until it is handled here.
     */
    private fun getCouponStatusText(coupon: Coupon): String {
        return when (coupon.status) {
            Coupon.Status.UNQUALIFIED,
            Coupon.Status.UNKNOWN,
            Coupon.Status.FIRST_DOWNLOAD_NOT_QUALIFIED,
            Coupon.Status.FIRST_DOWNLOAD_DEVICE_COLLECTED,
            Coupon.Status.COUPON_CANNOT_GET_POINT_INFO,
            Coupon.Status.PRE_LOAD,
            null,
            -> {
                getString(R.string.coupon_list_item_status_invalidate)
            }

            Coupon.Status.EXCHANGED,
            Coupon.Status.COLLECTED,
            Coupon.Status.NO_MORE_COUPONS,
            -> {
                getString(R.string.coupon_list_item_status_out_of_stock)
            }

            Coupon.Status.CAN_POINT_EXCHANGE,
            Coupon.Status.POINT_NOT_ENOUGH,
            -> {
                // The exchange point count is put into the label for both the exchangeable and the
                // not-enough-points cases.
                getString(R.string.coupon_point_exchange_list_point_exchange, coupon.exchangePoint)
            }

            Coupon.Status.BEFORE_COLLECT_TIME,
            Coupon.Status.BEFORE_USE_TIME,
            -> {
                getString(R.string.coupon_detail_no_action_reason_before_time)
            }

            Coupon.Status.AFTER_USE_TIME,
            -> {
                getString(R.string.coupon_detail_no_action_reason_collected_after_time)
            }

            Coupon.Status.AFTER_COLLECT_TIME,
            -> {
                getString(R.string.coupon_detail_no_action_reason_after_time)
            }

            Coupon.Status.AVAILABLE, -> {
                getString(R.string.detail_action_collect)
            }

            Coupon.Status.USED, -> {
                getString(R.string.detail_action_used)
            }
        }
    }

    /**
     * Creates the card config and the view model here, because the restricted-status observer
     * registered in onCreateView calls productCardViewModel.refresh.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true) // To show menu items in Fragment
        productCardDataSource.setCardConfig(ProductCardConfig(requireContext()).getCardConfig())
        productCardViewModel = ViewModelProvider(
            this,
            ProductCardViewModelFactory(requireContext(), productCardDataSource)
        ).get(ProductCardViewModel::class.java)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        setupShareMenu(menu)
    }

    /**
     * Order matters. rootView is inflated first because the lazy views read it. The arguments are
     * read before injection, and injection comes before attachView and setupRecyclerView, which
     * use the injected presenter and adapter. The animator is built before any render can cancel
     * it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.coupon_product_view, container, false)
        RestrictedProduct.getStatusLiveData().observe(viewLifecycleOwner) {
            productCardViewModel.refresh()
        }
        readArguments()
        injectDependencies()
        presenter.attachView(this)
        initLoadingAnimator()
        setupRecyclerView()
        createLoginDialog()
        bindButtonClicks()
        return rootView
    }

    /**
     * Detaches after the view goes away, so the presenter stops calling into it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    /**
     * Updates the bottom navigation for the origin and hides the floating toolbox when the user
     * came from the shopping cart.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val isFromShoppingCart = isFromShoppingCart()
        NyBottomNavigationViewUtils.updateBottomNavigation(
            activity,
            isFromShoppingCart
        )
        if (isFromShoppingCart) {
            floatingToolbox.visibility = View.GONE
        }
    }

    /**
     * Reloads on every resume. After a confirmed login redirect where the user is now logged in,
     * it loads once with true and clears the flag; every other resume loads with false.
     */
    override fun onResume() {
        super.onResume()
        trackPageView()
        if (LoginStatusHelper.isLogin() && isLoginRedirectPending) {
            isLoginRedirectPending = false
            presenter.loadData(true)
        } else {
            presenter.loadData(false)
        }
    }

    /**
     * Uses category id 0 when no category is chosen and passes the adapter's current product count
     * as the starting offset of the next page.
     */
    override fun onLoadMore() {
        presenter.loadProducts(categoryItem?.categoryId ?: 0, adapter.getProductCount(), isLoadMore = true)
    }

    companion object {
        private const val ARG_SLAVE_ID = "slave_id"
        private const val ARG_COUPON_ID = "coupon_id"
        private const val ARG_FROM = "from"

        private const val ARG_FROM_OTHER = "arg_from_other"
        private const val ARG_FROM_DIRECT_GIFT_COUPON_LIST = "arg_from_direct_gift_coupon_list"
        private const val ARG_FROM_POINT_EXCHANGE_GIFT_COUPON = "arg_from_point_exchange_gift_coupon"
        private const val ARG_FROM_SHOPPING_CART_ECOUPON = "arg_from_shopping_cart_ecoupon"
        private const val ARG_FROM_SHOPPING_CART_GIFT_COUPON = "arg_from_shopping_cart_gift_coupon"
        private const val ARG_FROM_SHOPPING_CART_GIFT_COUPON_POINT_EXCHANGE =
            "arg_from_shopping_cart_gift_coupon_point_exchange"

        /**
         * Compared against each wrapper's viewType in the span lookup to give product rows a
         * single column.
         */
        private const val WRAPPER_TYPE_PRODUCT = 2

        /**
         * Puts the three arguments that readArguments later reads; a null `from` ends up as
         * ARG_FROM_OTHER.
         */
        fun newInstance(couponId: Long, slaveId: Long, from: String?) = CouponProductFragment()
            .apply {
                arguments = Bundle().apply {
                    putLong(ARG_SLAVE_ID, slaveId)
                    putLong(ARG_COUPON_ID, couponId)
                    putString(ARG_FROM, from)
                }
            }
    }

    /**
     * The GA event is sent even when no coupon has loaded yet. The FA event and the share happen
     * only once a coupon exists. First-download coupons share their own description and link.
     */
    private fun shareECoupon(fragmentActivity: FragmentActivity) {
        AnalyticsManager.getInstance()
            .sendGaEvent(
                resources.getString(com.torlanix.module.base.R.string.ga_category_share_ecoupon),
                resources.getString(com.torlanix.module.base.R.string.ga_action_share),
                couponId.toString()
            )

        coupon?.let { currentCoupon ->
            AnalyticsManager.getInstance()
                .sendFaEvent(
                    resources.getString(com.torlanix.module.base.R.string.fa_share_button),
                    null,
                    null,
                    resources.getString(com.torlanix.module.base.R.string.fa_e_coupon_detail),
                    currentCoupon.id.toString(),
                    null
                )
            val shareable = ShareableV2.ECouponShareable(
                fragmentActivity,
                currentCoupon.title,
                currentCoupon.description,
                currentCoupon.id
            )
            if (currentCoupon.isFirstDownload) {
                context?.let {
                    presenter.share(
                        it,
                        shareable.createFirstdownloadDescription(),
                        shareable.createFirstdownloadLink(),
                        currentCoupon.id
                    )
                }
            } else {
                context?.let {
                    presenter.share(
                        it,
                        shareable.createDescription(),
                        shareable.createLink(),
                        currentCoupon.id
                    )
                }
            }
        }
    }

    private fun onRetryClick() {
        presenter.loadData(false)
    }

    private fun onGoHomeClick() {
        SchemeRouter.navigateToHome(context)
    }

    /**
     * Login is required only to collect. Any other action goes to the presenter even when logged
     * out. A logged-out COLLECT shows the login dialog, and confirming it leads to the pending
     * reload in onResume.
     */
    private fun onUseCouponClick(action: CouponProductContract.Action, coupon: Coupon) {
        if (LoginStatusHelper.isLogin() || action != CouponProductContract.Action.COLLECT) {
            presenter.handleCouponAction(coupon)
        } else {
            loginDialog.show()
        }
    }
}
