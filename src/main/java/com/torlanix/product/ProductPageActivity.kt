/*
 * Shows one sale page, with a first and a second screen inside dragLayout, a toolbar, a bottom
 * button and a SKU selector. Route args choose what to load, and ProductPageViewModel fetches it.
 * When salePageRequestFinished fires, onSalePageLoaded stores the results in fields, binds the
 * bottom button, and either refreshes the existing fragments or creates new ones. Listener objects
 * and interface overrides call back into the activity, and most of them read salePageWrapper, so
 * they do little or nothing until a load has finished. Status changes go through
 * refreshSalePageState and updateBottomButtonStatus. A closed or unlisted page opens a dialog that
 * finishes the activity. The companion object builds the tag strings passed to the first screen.
 */
package com.torlanix.product

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.torlanix.IdManager
import com.torlanix.R
import com.torlanix.activity.NyBaseDrawerActivity
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.backinstockalert.dialog.BackInStockHelper
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.helper.PromoteHelper
import com.torlanix.base.menu.menuhelper.ProductMenuClickedListener
import com.torlanix.base.menu.menuhelper.ProductMenuHelper
import com.torlanix.base.mvvm.SingleLiveEvent
import com.torlanix.base.repo.sharedprefs.TorlaNixSharedPrefs
import com.torlanix.base.repo.sharedprefs.NonGooglePlayPrefs
import com.torlanix.base.router.args.ProductPageActivityArgs
import com.torlanix.base.router.args.ProductSpecChartWebActivityArgs
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.bind
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.base.utils.launchEx
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.base.utils.ui.createIconDrawable
import com.torlanix.base.views.dialog.AlertDialogFragment
import com.torlanix.base.views.dialog.LoadingDialogFragment
import com.torlanix.base.views.dialog.QuestionDialogFragment
import com.torlanix.data.bffmodel.salepage.RelatedCategory
import com.torlanix.data.bffmodel.salepage.SalePageAdditionalInfo
import com.torlanix.data.bffmodel.salepage.SalePageHotList
import com.torlanix.data.bffmodel.staffboard.StaffBoardCardData
import com.torlanix.data.enumator.SalePageStatus
import com.torlanix.data.model.promotion.TargetMemberType
import com.torlanix.data.model.promotion.discount.PromotionDisplaySetting
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepage.SalePageSmartTagData
import com.torlanix.data.model.salepagev2info.Promotion
import com.torlanix.data.model.salepagev2info.SalePageKindDef
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.data.model.salepagev2info.TargetRegionType
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.membercollection.MemberCollectionMatcher
import com.torlanix.memberzone.v2.virtualproduct.VirtualProductType
import com.torlanix.memberzone.v2.virtualproduct.getTagText
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.product.addshoppingcart.ShoppingCartAddShoppingCartBtn
import com.torlanix.product.data.BundleInfoData
import com.torlanix.product.data.PromotionInfo
import com.torlanix.product.data.RelatedBrandInfo
import com.torlanix.product.data.SalePageAddOnsInfo
import com.torlanix.product.data.SalePageListingAdditionalInfo
import com.torlanix.product.data.SalePagePromotion
import com.torlanix.product.data.SalePageReviewPreview
import com.torlanix.product.data.SpecChartData
import com.torlanix.product.data.SpecChartViewData
import com.torlanix.product.deliverypayment.SalePageWrapperUtils
import com.torlanix.product.firstscreen.ProductFirstScreenFragment
import com.torlanix.product.firstscreen.model.ApplicableActivityParser
import com.torlanix.product.firstscreen.model.ProductApplicableActivityDetailModel
import com.torlanix.product.secondscreen.ProductSecondScreenFragment
import com.torlanix.product.sku.ProductSKUDialogFragment
import com.torlanix.product.sku.repo.SkuConfirmBehavior
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.routeargs.argsgen.toProductSpecChartWeb
import com.torlanix.routeargs.argsgen.toSalePageBundleWeb
import com.torlanix.share.ShareableV2
import com.torlanix.thirdpartysdk.InsiderService
import com.torlanix.ui.AddShoppingCartModeDefault
import com.torlanix.ui.ProductBottomButton
import com.torlanix.ui.ProductContentMode
import com.torlanix.ui.ShoppingCartProductContentMode
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.AppRater

import java.util.Collections
import java.util.LinkedHashSet

/**
 * Product Page Activity, which hosts ProductFirstScreenFragment and
 * ProductSecondScreenFragment, and the ProductSKUDialogFragment too.
 */
class ProductPageActivity : NyBaseDrawerActivity(),
    ProductPageWebViewNavigator,
    ProductPageSKUShower,
    ShoppingCartAddShoppingCartBtn.IOnStatusChangeListener,
    FirstScreenScrollListener,
    SalePageGroupControl {

    //region Route

    /**
     * View's behavior are: browsing or shopping cart mode
     */
    private var isShoppingCartMode: Boolean = false

    /**
     * Product Page should use salePageId to query salepage information.
     */
    private var salePageId: Int = 0

    /**
     * Comes from the route args and is passed unchanged to sendFbViewContent in showPageAnalytics.
     */
    private var sourceInfo: String? = null

    /**
     * Product Page can use salePageCode to query salepage information too.
     */
    private var salePageCode: String? = null

    /**
     * It's can be "Normal", or "Unknown" / "Hidden"
     */
    private var salePageKindCode: String? = null

    //endregion

    //region -----Data fields----
    private var salePageKind: SalePageKindDef? = null

    /**
     * SalePage Model
     */
    var salePageWrapper: SalePageWrapper? = null
        private set
    /**
     * Set on each load. onResume passes it to the bottom button, and showSkuSelector passes it to
     * the SKU dialog, so both see the last loaded value.
     */
    private var regularOrder: SalePageRegularOrder? = null
    /**
     * Starts true. onSalePageLoaded sets it to false, and onResume calls showPageAnalytics only
     * while it is false and a wrapper exists. It is saved and restored with the instance state.
     */
    private var sentGa: Boolean = true
    /** The not-available dialog is up; it finishes the page, so one is enough. */
    private var notAvailableDialogShown: Boolean = false
    /**
     * Replaced on every load, and read-only from outside this class.
     */
    var relatedBrandInfoList: List<RelatedBrandInfo> = emptyList()
        private set
    /**
     * Empty means the toolbar has no image. Otherwise it holds "https:" + the first imageList
     * PicUrl + ".png". onResume reloads the image only when the value is non-empty, and the value
     * survives recreation through SAVED_STATE_KEY_URL.
     */
    private var imageUrl: String = ""
    /**
     * Set from each load result and exposed read-only.
     */
    var salePageHotList: SalePageHotList? = null
        private set
    var listingAdditionalInfo: SalePageListingAdditionalInfo? = null
        private set
    /**
     * Stays null until the first load. Readers such as onResume and showSkuSelector use an empty
     * list in its place.
     */
    var memberCollectionIds: List<String>? = null
        private set

    /**
     * Spec chart data of the sale page
     */
    private var specChartViewData: SpecChartViewData? = null

    /**
     * Null when the description is empty or contains "<body></body>". A non-null value turns on
     * toolbar elevation through shouldElevateToolbar, and the value is saved with the instance
     * state.
     */
    private var htmlContent: String? = null
    /**
     * Feeds hasUnavailableBundle. A sold-out or closed bundle here turns the bottom button into
     * UnableToBuy.
     */
    private var bundleInfoList: List<BundleInfoData>? = null

    /**
     * Parsed again on every load, then emptied in shopping cart mode.
     */
    var applicableActivityDetails: ArrayList<ProductApplicableActivityDetailModel>? = null
        private set

    private var serviceType: String? = null

    /**
     * Set from each load result and exposed read-only.
     */
    var smartTagInfo: SalePageSmartTagData? = null
        private set

    /**
     * Set from each load result and exposed read-only.
     */
    var staffBoardRelatedWorks: List<StaffBoardCardData>? = null
        private set

    /**
     * Set from each load result and exposed read-only.
     */
    var staffBoardCoordinateItems: List<StaffBoardCardData>? = null
        private set

    /**
     * The last result of isScrolledPastPager. onFirstScreenScrolled compares against it so the
     * toolbar helper is called only when the value flips.
     */
    private var isFirstScreenAtTop: Boolean = false

    @JvmField
    var sharedLiveEvent: SingleLiveEvent<Boolean> = SingleLiveEvent(false)
    //endregion

    //region ---Child View---
    /**
     * SKU selector dialog
     */
    private var skuDialogFragment: ProductSKUDialogFragment? = null

    /**
     * Main screen fragment
     */
    private var firstScreenFragment: ProductFirstScreenFragment? = null

    /**
     * Detail logic in second screen fragment
     */
    private var secondScreenFragment: ProductSecondScreenFragment? = null

    // endregion

    //region ----Share Functional----

    /**
     * Whether the sale page has been shared
     */
    private var shareToFacebook: Boolean = false

    /**
     * A single instance is shared by the share-to-buy and calendar flows. Each shows it before
     * starting a coroutine and dismisses it when the coroutine's work is done.
     */
    private val loadingDialog = LoadingDialogFragment()

    //endregion

    //region ---UI Statements---

    private val progressBar: ProgressBar by bind(R.id.product_progressbar)
    /**
     * maskView covers the content and eats taps until the first load. disableView covers a
     * restricted product until the user accepts the confirm dialog.
     */
    private val maskView: View by bind(R.id.product_maskview)
    private val disableView: View by bind(R.id.product_disableview)
    private val toolbar: Toolbar by bind(R.id.product_toolbar)
    /**
     * Exposed to other classes. Screen index 0 is the first screen and index 1 is the second, as
     * used by onScreenSelected and onCreateOptionsMenu.
     */
    val dragLayout: ProducPageViewDragLayout by bind(R.id.product_view_drag_layout)
    private val bottomButton: ProductPageBottomButton by bind(R.id.product_product_page_bottom_button)
    private val bottomShadow: ImageView by bind(R.id.product_bottom_shadow)
    private val floatingToolbox: FloatingToolbox by bind(R.id.product_floating_toolbox)
    //endregion

    //region ---ViewModel---

    private val analyticsManager by lazy {
        // The lazy delegate fetches the shared instance the first time an event is sent.
        AnalyticsManager.getInstance()
    }

    /**
     * Read once from config, then passed to every viewModel.loadSalePage call.
     */
    private val pageLimit by lazy {
        NyConfigV2.getProductPageLimit()
    }

    /**
     * Built on first access with the card config applied. The same instance goes into both the
     * ProductPageViewModel factory and the ProductCardViewModel factory.
     */
    private val multiProductCardDataSource by lazy {
        val source = ProductPageMultiProductCardDataSource(this)
        source.setCardConfig(ProductCardConfig(this).getCardConfig())
        source
    }

    /**
     * Assigned at the end of onCreate, so it must not be read before onCreate has finished.
     */
    lateinit var productCardViewModel: ProductCardViewModel

    /**
     * Handed to the view model through createViewModelFactory.
     */
    private val specChartRepo = ProductSpecChartRepo()
    /**
     * Created on first access, which is observeViewModel in onCreate. The factory needs the fields
     * above, so they must already be set by then.
     */
    private val viewModel by viewModels<ProductPageViewModel> { createViewModelFactory(this) }

    /**
     * Opens the spec chart in a web activity, using only the url and title of the given data.
     */
    override fun showSpecChart(specChartViewData: SpecChartViewData) {
        NyRouteDestinations.toProductSpecChartWeb(
            ProductSpecChartWebActivityArgs(specChartViewData.url, specChartViewData.title)
        ).navigate(this)
    }

    //endregion

    //region -----UI Container-----

    private val bottomButtonClickListener = object : ProductBottomButton.OnButtonClick {

        // Adds the sale page id to a string set stored in prefs, then opens the calendar. The set
        // is copied into a new HashSet so the set read from prefs is not changed in place.
        override fun onAddCalendarClick(v: View) {
            val wrapper = salePageWrapper ?: return

            val prefs = TorlaNixSharedPrefs(this@ProductPageActivity)
            val calendaredSalePageIds = HashSet(prefs.getStringSet(CALENDARED_SALE_PAGE_IDS_KEY, null).orEmpty())

            // The prefs write happens only for a new id. A calendar event is still created on
            // every tap, even for an id already in the set.
            if (!calendaredSalePageIds.contains(wrapper.salePageId.toString())) {
                calendaredSalePageIds.add(wrapper.salePageId.toString())
                prefs.edit().putStringSet(CALENDARED_SALE_PAGE_IDS_KEY, calendaredSalePageIds).apply()
            }

            createOnSaleCalendarEvent(wrapper)
        }

        // Takes one of three paths once a wrapper exists. A bundle page opens the bundle web page
        // with an add-to-cart action. A page with SKUs opens the SKU selector so the user picks
        // which SKU to watch. Any other page adds an alert for its first SKU id, or "" when there
        // is none.
        override fun onBackInStockAlertClick(v: View) {
            this@ProductPageActivity.progressBar.visibility = View.VISIBLE
            salePageWrapper?.let { wrapper ->

                if (wrapper.isSalePageBundle) {
                    // The five arguments are, in order: sale page id, hidden code, "addToCart", an
                    // empty value and "salePage".
                    NyRouteDestinations.toSalePageBundleWeb(
                        SalePageBundleWebArgs(
                            wrapper.salePageId.toString(),
                            wrapper.hiddenCode.toString(),
                            "addToCart",
                            "",
                            "salePage"
                        )
                    ).withInfo {
                        // The bundle page slides in from the bottom while this page does not
                        // animate.
                        activity {
                            setTransition(
                                com.torlanix.module.base.R.anim.enter_bottom,
                                com.torlanix.module.base.R.anim.none_anim
                            )
                        }
                    }.navigate(this@ProductPageActivity)
                } else if (wrapper.hasSKU()) {
                    showSkuSelector()
                } else {
                    // Once the alert has been added, the callback re-reads the status so the
                    // bottom button reflects the new alert.
                    val helper = BackInStockHelper(this@ProductPageActivity)
                    helper.addBackInStockAlert(
                        salePageId.toString(),
                        wrapper.skuPropertySetList?.firstOrNull()?.SaleProductSKUId?.toString()
                            ?: ""
                    ) { refreshSalePageState() }
                }
            }
            this@ProductPageActivity.progressBar.visibility = View.GONE
        }

        // Cancels the alert using the same first-SKU-id rule as the add path, passing the page
        // title and nothing else as page info.
        override fun onCancelBackInStockAlertClick(v: View) {
            val helper = BackInStockHelper(this@ProductPageActivity)
            helper.setSalePageInfo(null, null, salePageWrapper?.title)
            helper.cancelBackInStockAlert(
                salePageId.toString(),
                salePageWrapper?.skuPropertySetList?.firstOrNull()?.SaleProductSKUId?.toString()
                    ?: ""
            ) {
                refreshSalePageState()
            }
        }

        // Asks for confirmation before sharing. Only the positive button shares: it shows the
        // loading dialog, then shares in a coroutine and dismisses the dialog when share returns.
        override fun onShare2BuyClick(v: View) {
            val builder = QuestionDialogFragment.QuestionDialogFragmentBuilder(this@ProductPageActivity)
            builder.setTitle(R.string.share_to_buy_dialog_title)
            builder.setMessage(R.string.share_to_buy_dialog_message)
            builder.setPositiveButton(R.string.share_to_buy_dialog_share) { _, _ ->
                loadingDialog.show(supportFragmentManager, "")

                lifecycleScope.launchEx {
                    ShareableV2.ProductPageShareable(
                        salePageWrapper?.title,
                        salePageId
                    ).share(this@ProductPageActivity)
                    loadingDialog.dismiss()
                }

                // Set at once, while the share coroutine may still be running. onResume later
                // passes it to bottomButton.setIsShared and triggers updateSkuModel.
                shareToFacebook = true
            }
            builder.setNegativeButton(R.string.cancel, null)
            builder.show()
        }
    }

    /**
     * Hidden pages get no menu helper, but the method still returns true so the menu is shown.
     * Otherwise a new ProductMenuHelper is attached on every call.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (salePageKind == SalePageKindDef.Hidden) {
            return true
        }

        productToolbarHelper.setMenuHelper(ProductMenuHelper(this, menu, productMenuClickedListener))
        // Elevation is adjusted only once the first screen exists and a description makes
        // shouldElevateToolbar true. Page 0 gets LevelOne through setToolbarAlpha(1.0f), and any
        // other page gets LevelZero.
        if (firstScreenFragment != null) {
            val index = dragLayout.getCurrentPageIndex()
            if (shouldElevateToolbar()) {
                if (index == 0) {
                    setToolbarAlpha(1.0f)
                } else {
                    Elevation.elevate(toolbar, Elevation.LevelZero)
                }
            }
        }

        return true
    }

    /**
     * Handles the share icon in the toolbar menu.
     */
    private val productMenuClickedListener: ProductMenuClickedListener =
        object : ProductMenuClickedListener {
            override fun onShareIconClicked() {
                progressBar.visibility = View.VISIBLE

                // The event category depends on the mode. The action and the label (the sale page
                // id) are the same in both modes.
                if (isShoppingCartMode) {
                    analyticsManager.sendGaEvent(
                        resources.getString(com.torlanix.module.base.R.string.ga_category_share_shopppingcart_product_page),
                        resources.getString(com.torlanix.module.base.R.string.ga_action_share),
                        salePageId.toString()
                    )
                } else {
                    analyticsManager.sendGaEvent(
                        resources.getString(com.torlanix.module.base.R.string.ga_category_share_product_page),
                        resources.getString(com.torlanix.module.base.R.string.ga_action_share),
                        salePageId.toString()
                    )
                }

                analyticsManager.sendFaEvent(
                    resources.getString(com.torlanix.module.base.R.string.fa_share_button),
                    null,
                    null,
                    resources.getString(com.torlanix.module.base.R.string.fa_sale_page),
                    salePageId.toString(),
                    null
                )

                val shareable = ShareableV2.ProductPageShareable(
                    salePageWrapper?.title,
                    salePageId
                )
                // The progress bar shown at the top of this handler is hidden only after share
                // returns.
                lifecycleScope.launchEx {
                    shareable.share(this@ProductPageActivity)
                    progressBar.visibility = View.GONE
                }
            }
        }

    //endregion

    //region ---Lifecycle callback---

    override fun getToolbarElevation(): Elevation {
        // The screens handle the toolbar elevation themselves.
        return Elevation.DontChange
    }

    /**
     * The order matters here. Route args are read before setupToolbar and setupViews, because both
     * branch on isShoppingCartMode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.product_plus_plus)

        if (!NonGooglePlayPrefs.getInstance(this).hasRateAlerted()) {
            AppRater.appLaunched(this)
        }

        // Fills salePageId, salePageCode, the kind code and the mode from the route args.
        getBundleInfo()

        setupToolbar()

        /** If first screen fragment already created, just restore them. */
        firstScreenFragment = restoreFirstScreenFragment(savedInstanceState)
        // A restored first screen means there is content to show, so the loading overlays are
        // hidden now. salePageWrapper is still null, so onResume will load again anyway.
        if (firstScreenFragment != null) {
            progressBar.visibility = View.GONE
            maskView.visibility = View.GONE
        }

        /** Restore the second screen fragment. */
        secondScreenFragment = restoreSecondScreenFragment(savedInstanceState)

        setupScreenSelectListener()

        setupViews()

        observeViewModel()

        // Shares multiProductCardDataSource with the page view model, so both read the same card
        // data.
        productCardViewModel = ViewModelProvider(this, ProductCardViewModelFactory(this, multiProductCardDataSource))[ProductCardViewModel::class.java]

    }

    /**
     * On recreation, the saved id, code, flags, description and image URL replace the values taken
     * from the route args in onCreate.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        salePageId = savedInstanceState.getInt(SAVED_STATE_KEY_SALE_PAGE_ID)
        salePageCode = savedInstanceState.getString(SAVED_STATE_KEY_SALE_PAGE_CODE)
        shareToFacebook = savedInstanceState.getBoolean(SAVED_STATE_KEY_SHARE_NICEFB_FLAG)
        sentGa = savedInstanceState.getBoolean(SAVED_STATE_KEY_SENT_GA)
        htmlContent = savedInstanceState.getString(SAVED_STATE_KEY_HTML_CONTENT)
        imageUrl = savedInstanceState.getString(SAVED_STATE_KEY_URL) ?: ""
    }

    /**
     * Reloads whenever the first screen or the wrapper is missing, then refreshes login state, the
     * share state of the bottom button and the status-driven button mode.
     */
    override fun onResume() {
        super.onResume()

        /** If first screen fragment null or basic structure are not loaded, load data. */
        if (firstScreenFragment == null || salePageWrapper == null) {
            loadSalePage()
        }

        viewModel.checkLoginStatus()

        // After a share, the first screen updates its SKU model, for example so that prices linked
        // to sharing can change.
        if (firstScreenFragment != null && shareToFacebook) {
            firstScreenFragment?.updateSkuModel()
        }

        bottomButton.setIsShared(shareToFacebook)
        // Rebinds with the last stored data. Missing listing info is replaced by an empty
        // SalePageListingAdditionalInfo(false, emptyList(), null).
        salePageWrapper?.let {
            bottomButton.bindSalePage(
                it,
                regularOrder,
                memberCollectionIds ?: emptyList(),
                listingAdditionalInfo ?: SalePageListingAdditionalInfo(
                    false,
                    emptyList(),
                    null
                ),
                this
            )
        }

        refreshSalePageState()

        // Restores the toolbar image after recreation or when returning to the page.
        if (imageUrl.isNotEmpty()) {
            val imageLoader = ImageLoader.getInstance(this)
            productToolbarHelper.loadImage(imageLoader, imageUrl)
        }

        // Sends the page-view events again only under the sentGa rule described at the field.
        if (salePageWrapper != null && !sentGa) {
            showPageAnalytics()
        }
    }

    /**
     * Fragments are saved by reference through putFragment, under the same keys that
     * restoreFragment reads in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        firstScreenFragment?.also {
            supportFragmentManager.putFragment(
                outState,
                SAVED_STATE_KEY_FIRST_FRAGMENT,
                it
            )
        }

        secondScreenFragment?.also {
            supportFragmentManager.putFragment(
                outState,
                SAVED_STATE_KEY_SECOND_FRAGMENT,
                it
            )
        }

        outState.putBoolean(SAVED_STATE_KEY_SHARE_NICEFB_FLAG, shareToFacebook)
        outState.putInt(SAVED_STATE_KEY_SALE_PAGE_ID, salePageId)
        outState.putString(SAVED_STATE_KEY_SALE_PAGE_CODE, salePageCode)
        outState.putBoolean(SAVED_STATE_KEY_SENT_GA, sentGa)
        outState.putString(SAVED_STATE_KEY_HTML_CONTENT, htmlContent)
        outState.putString(SAVED_STATE_KEY_URL, imageUrl)
    }

    /**
     * Each start moves this sale page to the newest position in the browse record.
     */
    override fun onStart() {
        super.onStart()

        recordBrowseHistory(salePageId)
    }

    /**
     * The Insider call runs before super.onStop.
     */
    override fun onStop() {
        InsiderService.onActivityStop(this)
        super.onStop()
    }

    /**
     * After an item is added to the cart, the cart badge count is refreshed.
     */
    private val addShoppingCartFinishListener = object : ShoppingCartAddShoppingCartBtn.IAddShoppingCartFinishListener {
        override fun onAddShoppingCartFinish() {
            ShoppingCartCountHelper.refreshCount(null)
        }
    }

    /**
     * Wires the four view model streams. A successful load goes to onSalePageLoaded, load errors
     * go to dialogs, and back-in-stock changes re-evaluate the bottom button.
     */
    private fun observeViewModel() {
        viewModel.salePageRequestFinished.observe(this) {
            onSalePageLoaded(
                salePageWrapper = it.salePageWrapper,
                layoutTemplateTitles = it.layoutTemplateTitles,
                salePageHotList = it.salePageHotList,
                staffBoardRelatedWorks = it.staffBoardRelatedWorks,
                smartTagInfo = it.smartTagInfo,
                salePageReviewPreview = it.salePageReviewPreview,
                additionalInfo = it.additionalInfo,
                stockQty = it.stockQty,
                regularOrder = it.regularOrder,
                relatedCategoryList = it.relatedCategoryList,
                relatedBrandList = it.relatedBrandList,
                memberCollectionIds = it.memberCollectionIds,
                salePageListingAdditionalInfo = it.salePageListingAdditionalInfo,
                specChartViewData = it.specChartViewData,
                addOnsInfo = it.addOnsInfo,
                staffBoardCoordinateItems = it.staffBoardCoordinateItems,
                bundleInfoData = it.bundleInfoData
            )
        }

        // The display code is mapped to a message by showSalePageError.
        viewModel.salePageInfoError.observe(this) {
            showSalePageError(it.errorDisplayCode)
        }

        // A bundle error always uses the bundle message, and its dialog offers reload or back like
        // other errors.
        viewModel.bundleSalePageInfoError.observe(this) {
            val bundleGetError = resources.getString(R.string.salepage_bundle_info_error)
            showErrorAlert(it.errorCode, bundleGetError)
        }

        // The back-in-stock ids have changed, so the button mode is recomputed from the current
        // status. isSkuInStockAlertList reads the new ids.
        viewModel.backInStockAlertList.observe(this) {
            salePageWrapper?.run {
                updateBottomButtonStatus(SalePageStatus.valueOf(statusDef))
            }
        }
    }

    /**
     * Results are forwarded to the first screen, which owns the flows that start activities for a
     * result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        firstScreenFragment?.onActivityResult(requestCode, resultCode, data)
    }

    //endregion

    private fun createViewModelFactory(activity: ProductPageActivity): ViewModelProvider.Factory {
        // Runs lazily through viewModels, so the data source, both recommend repos and the spec
        // chart repo are taken from an activity that is already constructed.
        return ProductPageViewModelFactory(
            activity.multiProductCardDataSource,
            ProductPageRecommendARepo(activity),
            ProductPageRecommendBRepo(activity),
            activity.specChartRepo
        )
    }

    /**
     * Returns null when there is no saved state, no saved fragment, or a fragment of another type.
     */
    private fun restoreFirstScreenFragment(savedInstanceState: Bundle?): ProductFirstScreenFragment? {
        val fragment = restoreFragment(savedInstanceState, SAVED_STATE_KEY_FIRST_FRAGMENT)
        return fragment as? ProductFirstScreenFragment
    }

    /**
     * A null bundle means a fresh start, so there is nothing to look up.
     */
    private fun restoreFragment(savedInstanceState: Bundle?, key: String): Fragment? {
        return if (savedInstanceState == null) null else supportFragmentManager.getFragment(savedInstanceState, key)
    }

    /**
     * Same rule as the first screen: null when there is no state or the type is wrong.
     */
    private fun restoreSecondScreenFragment(savedInstanceState: Bundle?): ProductSecondScreenFragment? {
        val fragment = restoreFragment(savedInstanceState, SAVED_STATE_KEY_SECOND_FRAGMENT)
        return fragment as? ProductSecondScreenFragment
    }

    /**
     * The routeArgs delegate reads the typed args from the launch intent. The values go into
     * fields for loadSalePage, analytics and mode checks.
     */
    private fun getBundleInfo() {
        val args by routeArgs<ProductPageActivityArgs>()
        isShoppingCartMode = args.isShoppingCartMode
        salePageId = args.salePageId
        sourceInfo = args.sourceInfo
        salePageCode = args.salePageCode
        salePageKindCode = args.salePageKind
    }

    //region ----Setup views-----

    private fun setupViews() {

        // Both overlays start visible and are hidden when content is ready.
        findViewById<View>(R.id.product_root_view).setBackgroundColor(Color.WHITE)

        progressBar.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE
        // The empty click listener makes the mask consume taps, so the views under it do not
        // respond while loading.
        maskView.setOnClickListener {
            // no-op
        }

        // With the bottom button hidden, the floating toolbox is pinned to the parent's bottom.
        // Otherwise it sits above the button. Each branch removes the other rule so the two do not
        // conflict.
        if (NyConfigV2.CustomUi.isProductBottomButtonHidden()) {
            bottomButton.visibility = View.GONE
            bottomShadow.visibility = View.GONE
            val layoutParams = floatingToolbox.layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.removeRule(RelativeLayout.ABOVE)
            floatingToolbox.layoutParams = layoutParams
        } else {
            bottomButton.visibility = View.VISIBLE
            bottomShadow.visibility = View.VISIBLE
            val layoutParams = floatingToolbox.layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.product_product_page_bottom_button)
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            floatingToolbox.layoutParams = layoutParams
        }

        // The stub is inflated for the current mode before listeners are set, so the listeners
        // attach to the inflated views.
        bottomButton.inflateStub(isShoppingCartMode)
        bottomButton.setListeners(
            bottomButtonClickListener,
            addShoppingCartFinishListener
        )

        // The floating toolbox is not shown in shopping cart mode.
        if (isShoppingCartMode) {
            floatingToolbox.visibility = View.GONE
        }
    }

    /**
     * Initialize the toolbar with its title image and navigation icon.
     */
    private fun setupToolbar() {
        // Builds the navigation icon as a two-layer drawable, with a background and an icon on
        // top. Cart mode uses an inset chevron that goes back, and other modes use the drawer
        // icon, which toggles the drawer. A new ProductToolbarHelper is created each time,
        // including when another sale page replaces this one.
        val nav: LayerDrawable
        val layoutInflater = LayoutInflater.from(this)
        val titleImage =
            layoutInflater.inflate(R.layout.product_customtoolbar, null) as ImageView

        // Opens the main images at index 0. Each URL gets "https:" in front and ".png" at the end,
        // the same as the toolbar image.
        titleImage.setOnClickListener {
            // Open the main images in the image viewer
            if (!salePageWrapper?.mainImageList.isNullOrEmpty()) {
                val imageUrls = salePageWrapper?.mainImageList?.map { "https:" + it.PicUrl + ".png" }
                    ?: emptyList()
                ActivityNavUtils.navigateToImageGallery(this, ArrayList(imageUrls), 0, null, -1)
            }
        }

        val finishNavClickListener: View.OnClickListener

        if (isShoppingCartMode) {
            nav = LayerDrawable(
                arrayOf(
                    getDrawable(R.drawable.btn_product_plus_plus_navi_background),
                    createIconDrawable(
                        this,
                        iconTextRes = com.torlanix.module.base.R.string.ico_chevron_left,
                        iconTextColor = CmsColor.getInstance()
                            .getNavigationIconColor()
                    )
                )
            )
            // Only layer 1, the icon, is inset, by the same size on all four sides. The background
            // layer fills the whole drawable.
            val navIconLayerInset = UiUtils.getDimensionPixelSize(R.dimen.icon_layer_inset)
            nav.setLayerInset(
                1,
                navIconLayerInset,
                navIconLayerInset,
                navIconLayerInset,
                navIconLayerInset
            )
            finishNavClickListener = View.OnClickListener {
                onBackPressedDispatcher.onBackPressed()
            }
        } else {
            nav = LayerDrawable(
                arrayOf(
                    getDrawable(R.drawable.btn_product_plus_plus_navi_background),
                    navigationIconDrawable
                )
            )
            finishNavClickListener = View.OnClickListener {
                toggleDrawer()
            }
        }
        // This replaces productToolbarHelper, so onCreateOptionsMenu, the scroll callbacks and the
        // image loads all use the latest toolbar and title view.
        productToolbarHelper = ProductToolbarHelper(
            this,
            toolbar,
            titleImage,
            finishNavClickListener
        )
        // The icon is set on the toolbar before setup runs on the helper.
        toolbar.navigationIcon = nav
        productToolbarHelper.setup()
    }
    //endregion

    //region ---Override/Provide methods---
    override fun navigateToUrl(content: String) {
        // The web route follows the mode, so shopping cart mode keeps its own navigation style.
        if (isShoppingCartMode) {
            ActivityNavUtils.navigateToWebInShoppingCartMode(this, content)
        } else {
            ActivityNavUtils.navigateToWeb(this, content)
        }
    }

    /**
     * Loads another sale page into this activity. Because its id differs, onSalePageLoaded
     * replaces the fragments instead of refreshing them.
     */
    override fun onSalePageSelected(salePageId: Int) {
        progressBar.visibility = View.VISIBLE
        loadSalePage(salePageId)
    }

    /**
     * Any open selector is dismissed first, so at most one is tracked. Without a loaded wrapper
     * nothing opens, and newInstance may return null, in which case nothing is shown.
     */
    override fun showSkuSelector() {
        skuDialogFragment?.dismiss()
        val wrapper = salePageWrapper ?: return
        val mode: AddShoppingCartModeDefault = if (isShoppingCartMode) {
            ShoppingCartProductContentMode()
        } else {
            ProductContentMode()
        }

        val fragment = ProductSKUDialogFragment.newInstance(
            wrapper,
            regularOrder,
            mode,
            SkuConfirmBehavior.AddToCart,
            null,
            SpecChartData(
                specChartViewData?.title,
                specChartViewData?.content,
                specChartViewData?.imageUrl
            ),
            memberCollectionIds ?: emptyList()
        )
        skuDialogFragment = fragment
        fragment?.show(supportFragmentManager, "TagSKU")
    }
    //endregion

    //region ---Moved from ProductFragment---

    /**
     * Show error message. If user click YES, will reload, otherwise, close page.
     *
     * @param errorCode error code from server, ex.'00' or null
     * @param customMsg error message to show instead of the default one
     */
    private fun showErrorAlert(errorCode: String?, customMsg: String?) {
        // The message is built as message + "(" + label + ":" + code + ")". For example, with no
        // custom message and code "05", it reads: default message, then "(label:05)".
        val message = (
            (customMsg ?: resources.getString(R.string.salepage_error_message)) +
                "(" + resources.getString(R.string.alert_error_code) + ":" + errorCode + ")"
            ).trimIndent()

        // Reload runs loadSalePage with the current id. Back finishes the activity.
        AlertDialogFragment.AlertDialogFragmentBuilder(this)
            .setMessage(message)
            .setPositiveButton(com.torlanix.module.base.R.string.action_reload) { _, _ ->
                loadSalePage()
            }
            .setNegativeButton(com.torlanix.module.base.R.string.action_back) { _, _ ->
                finish()
            }
            .show()
    }

    /**
     * Show not available error message. After presses close button, will finish this.
     */
    override fun onClose() {
        // Uses the platform AlertDialog, and OK finishes the page.
        AlertDialog.Builder(this)
            .setMessage(R.string.salepage_not_available)
            .setPositiveButton(R.string.ok) { _, _ -> finish() }
            .show()
    }

    /**
     * Ignores scrollY and uses only isScrolledPastPager. A missing first screen counts as not past
     * the pager.
     */
    override fun onFirstScreenScrolled(scrollY: Int) {
        val isAtTop = firstScreenFragment?.isScrolledPastPager() ?: false

        if (isFirstScreenAtTop != isAtTop) {
            isFirstScreenAtTop = isAtTop
            if (isFirstScreenAtTop) {
                productToolbarHelper.onScrolledToTop()
            } else {
                productToolbarHelper.onScrolledAway()
            }
        }
    }

    /**
     * Used when content inside the first screen asks to move to the second screen.
     */
    override fun scrollToSecondScreen() {
        dragLayout.scrollToSecondScreen()
    }

    //endregion

    //region ------Provide Methods------

    private fun loadSalePage(targetSalePageId: Int = salePageId) {
        // The kind is derived again from the route code on every call. Normal loads by id. Hidden
        // loads by salePageCode and ignores targetSalePageId, and sends no request when the code
        // is null. Any other kind shows the error alert with a null code.
        salePageKind = SalePageKindDef.from(salePageKindCode)
        when (salePageKind) {
            SalePageKindDef.Normal -> {
                viewModel.loadSalePage(pageLimit, targetSalePageId.toString())
            }
            SalePageKindDef.Hidden -> {
                salePageCode?.let {
                    viewModel.loadSalePage(pageLimit, it)
                }
            }
            else -> {
                showSalePageError(null)
            }
        }
    }

    /**
     * Codes "01" and "02" give the not-exist-or-closed text, and "05" gives the not-started text.
     * Any other parsed value leaves the message null, so showErrorAlert uses its default.
     */
    private fun showSalePageError(errorDisplayCode: String?) {
        val message: String? = when (ErrorDisplayCodeUtil.parse(errorDisplayCode)) {
            "01" -> {
                getString(R.string.salepage_not_exist_or_closed)
            }
            "02" -> {
                getString(R.string.salepage_not_exist_or_closed)
            }
            "05" -> {
                getString(R.string.salepage_not_start)
            }
            else -> null
        }
        showErrorAlert(errorDisplayCode, message)
    }

    /**
     * The flag is never reset, so later closed or unlisted updates show nothing, because OK
     * finishes the page.
     */
    private fun showNotAvailableDialog() {
        if (notAvailableDialogShown) return
        notAvailableDialogShown = true
        AlertDialogFragment.AlertDialogFragmentBuilder(this)
            .setMessageRes(R.string.salepage_not_available)
            .setPositiveButton(R.string.ok) { _, _ -> finish() }
            .show()
    }

    /**
     * Binds the loaded sale page data to the views and screens.
     */
    private fun onSalePageLoaded(
        salePageWrapper: SalePageWrapper,
        layoutTemplateTitles: List<String>,
        salePageHotList: SalePageHotList?,
        staffBoardRelatedWorks: List<StaffBoardCardData>?,
        smartTagInfo: SalePageSmartTagData?,
        salePageReviewPreview: SalePageReviewPreview?,
        additionalInfo: SalePageAdditionalInfo,
        stockQty: Int,
        regularOrder: SalePageRegularOrder?,
        relatedCategoryList: List<RelatedCategory>,
        relatedBrandList: List<RelatedBrandInfo>,
        memberCollectionIds: List<String>,
        salePageListingAdditionalInfo: SalePageListingAdditionalInfo,
        specChartViewData: SpecChartViewData?,
        addOnsInfo: SalePageAddOnsInfo?,
        staffBoardCoordinateItems: List<StaffBoardCardData>?,
        bundleInfoData: List<BundleInfoData>?
    ) {
        // Whether a different sale page than the one already shown was loaded
        val selectedDifferentSalePageFromNotification = this.salePageWrapper != null &&
            this.salePageWrapper!!.salePageId != salePageWrapper.salePageId

        // Clears the flag on every load, so onResume's check sees false from now on.
        if (sentGa) {
            sentGa = false
        }

        this.memberCollectionIds = memberCollectionIds
        // The member ids are stored before the tags and the bottom button use them below.
        progressBar.visibility = View.GONE

        // A restricted page is covered until the user confirms, unless RestrictedProduct's live
        // data already holds true. Accepting hides the cover and refreshes both screens, and
        // declining finishes the activity.
        if (salePageWrapper.isRestricted()) {
            if (RestrictedProduct.getStatusLiveData().value != true) {
                disableView.visibility = View.VISIBLE
                RestrictedProduct.showConfirmDialog(
                    this,
                    { _: DialogInterface?, _: Int ->
                        disableView.visibility = View.GONE
                        firstScreenFragment?.refreshAllItems()
                        secondScreenFragment?.onRestrictedContentAccepted()
                    }
                ) { _: DialogInterface?, _: Int ->
                    finish()
                }
            } else {
                disableView.visibility = View.GONE
            }
        } else {
            disableView.visibility = View.GONE
        }

        // The wrapper, order and id must be stored before refreshSalePageState, because it reads
        // them. salePageId takes the loaded page's id, which matters when loading by code.
        maskView.visibility = View.GONE
        this.salePageWrapper = salePageWrapper
        this.regularOrder = regularOrder
        this.salePageId = salePageWrapper.salePageId

        refreshSalePageState()

        this.staffBoardRelatedWorks = staffBoardRelatedWorks
        this.staffBoardCoordinateItems = staffBoardCoordinateItems
        this.smartTagInfo = smartTagInfo
        this.salePageHotList = salePageHotList
        this.relatedBrandInfoList = relatedBrandList

        // Passes the field just assigned, so the button sees the same wrapper as every other
        // reader.
        bottomButton.bindSalePage(
            this.salePageWrapper,
            regularOrder,
            memberCollectionIds,
            salePageListingAdditionalInfo,
            this
        )

        // Must be set before updateBottomButtonStatus, since hasUnavailableBundle reads it. For
        // example, one closed bundle turns any status into UnableToBuy.
        this.bundleInfoList = bundleInfoData
        updateBottomButtonStatus(SalePageStatus.valueOf(salePageWrapper.statusDef))

        // Stored for onResume, which binds the button again.
        this.listingAdditionalInfo = salePageListingAdditionalInfo

        // 商品重點
        val mainFeatures =
            removeEmptyTexts(
                salePageWrapper.shortDescription!!.replace("<ul>", "")
                    .replace("</ul>", "").replace("<li>", "")
                    .split("</li>".toRegex()).toTypedArray()
            )

        // 內頁樣板及標題
        val templateTitles: Array<String> = layoutTemplateTitles.toTypedArray()

        // The same splitting is used for the main features. With "<ul><li>A</li><li>B</li></ul>",
        // stripping the tags gives "A</li>B</li>". Splitting on "</li>" gives ["A", "B", ""], and
        // removeEmptyTexts keeps ["A", "B"]. Both descriptions must be non-null, or !! throws.
        val subFeatures = removeEmptyTexts(
            salePageWrapper.subDescript!!.replace("<ul>", "")
                .replace("</ul>", "")
                .replace("<li>", "")
                .split("</li>".toRegex()).toTypedArray()
        )

        // A description that is empty or contains "<body></body>" stores null. This also turns off
        // toolbar elevation for the page.
        val descriptionContent = additionalInfo.description.content
        htmlContent = if (TextUtils.isEmpty(descriptionContent) || descriptionContent.contains("<body></body>")) {
            null
        } else {
            descriptionContent
        }
        // Parsed before the cart-mode check, then cleared in cart mode, so the field is never left
        // null after a load.
        applicableActivityDetails = ApplicableActivityParser().parse(
            salePageWrapper,
            this,
            memberCollectionIds
        )

        // Tags are built from the wrapper, the listing promotions and the member ids, in the order
        // set in the companion.
        val tags = createTagsFromSalePageWrapper(
            this@ProductPageActivity,
            salePageWrapper,
            salePageListingAdditionalInfo.promotionInfoList,
            memberCollectionIds
        )

        if (isShoppingCartMode) {
            applicableActivityDetails?.clear()
        }

        // Load the first image into the toolbar
        this.salePageWrapper?.let {
            // Stores and loads the first image, or clears imageUrl when the list is empty. The run
            // branch runs only when the field is null.
            if (it.imageList.isNotEmpty()) {
                imageUrl = "https:" + it.imageList.firstOrNull()?.PicUrl + ".png"
                val imageLoader = ImageLoader.getInstance(this)
                productToolbarHelper.loadImage(imageLoader, imageUrl)
            } else {
                imageUrl = ""
            }
        } ?: run {
            imageUrl = ""
        }

        // Both values are kept from this load.
        serviceType = salePageWrapper.serviceTye
        this.specChartViewData = specChartViewData

        // Both fragments exist and the same page was loaded, as after recreation or a reload, so
        // they refresh in place. In any other case new fragments are built from this load's data.
        if (firstScreenFragment != null &&
            secondScreenFragment != null &&
            !selectedDifferentSalePageFromNotification
        ) {
            firstScreenFragment?.refreshAllItems()
            secondScreenFragment?.refresh()
        } else {
            // Takes the stored salePageId, which was just set from the loaded wrapper.
            firstScreenFragment = ProductFirstScreenFragment.newInstance(
                isShoppingCartMode,
                salePageId,
                tags,
                mainFeatures,
                templateTitles,
                salePageReviewPreview,
                stockQty,
                regularOrder?.regularOrderProvider,
                specChartViewData,
                addOnsInfo,
                bundleInfoData.orEmpty(),
                hasUnavailableBundle()
            )

            // Shopping cart mode hides both the shopping guide and the shipping fees on the second
            // screen. Elevation follows shouldElevateToolbar.
            val showShoppingGuide = !isShoppingCartMode
            val enableToolbarElevation = shouldElevateToolbar()
            val showShipFees = !isShoppingCartMode
            secondScreenFragment = ProductSecondScreenFragment.newInstance(
                salePageId,
                additionalInfo.notice.content,
                subFeatures,
                htmlContent,
                salePageWrapper.shopCategoryId,
                salePageWrapper.shopCategoryText,
                showShoppingGuide,
                enableToolbarElevation,
                showShipFees,
                ArrayList(additionalInfo.infoList),
                salePageReviewPreview,
                ArrayList(relatedCategoryList)
            )

            // When switching pages, the toolbar is rebuilt and the fragments are replaced.
            // executePendingTransactions attaches the new fragments before dragLayout.reset runs.
            if (selectedDifferentSalePageFromNotification) {
                productToolbarHelper.reset()
                setupToolbar()

                val imageLoader = ImageLoader.getInstance(this)
                productToolbarHelper.loadImage(imageLoader, imageUrl)

                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.product_first_screen_framelayout, firstScreenFragment!!)
                    .replace(R.id.product_second_screen_framelayout, secondScreenFragment!!)
                    .commitAllowingStateLoss()
                supportFragmentManager.executePendingTransactions()

                dragLayout.reset()
            } else {
                // On first load the fragments are added. commitAllowingStateLoss lets the commit
                // go through even when the state has already been saved.
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.product_first_screen_framelayout, firstScreenFragment!!)
                    .add(R.id.product_second_screen_framelayout, secondScreenFragment!!)
                    .commitAllowingStateLoss()
            }
        }

        // Page-view events are sent after every successful load.
        showPageAnalytics()
    }

    /**
     * Drops empty pieces, such as the one left after the final "</li>".
     */
    private fun removeEmptyTexts(texts: Array<String>): Array<String> {
        return texts.filter { it.isNotEmpty() }.toTypedArray()
    }

    /**
     * True when no bundle is sold out or closed. An empty list is also true.
     */
    private fun isBundleUnrestricted(bundleInfoList: List<BundleInfoData>) = bundleInfoList.none {
        it.isSoldOut || it.isClosed
    }

    /**
     * A null or empty list means nothing is unavailable.
     */
    private fun hasUnavailableBundle(): Boolean {
        if (!bundleInfoList.isNullOrEmpty()) {
            return !isBundleUnrestricted(bundleInfoList!!)
        }
        return false
    }

    /**
     * Lets other classes check that a sale page has been bound.
     */
    fun isSalePageLoaded(): Boolean {
        return salePageWrapper != null
    }

    /**
     * A description must exist and the page must not be in shopping cart mode.
     */
    private fun shouldElevateToolbar(): Boolean {
        return htmlContent != null && !isShoppingCartMode
    }

    /**
     * Hidden and Normal kinds map to their page-type strings, and any other kind sends "". One
     * callerReferenceId is used for both events, so they share an id.
     */
    private fun showPageAnalytics() {
        val wrapper = salePageWrapper ?: return

        val pageType = when (salePageKind) {
            SalePageKindDef.Hidden -> getString(com.torlanix.module.base.R.string.fa_hidden_sale_page)
            SalePageKindDef.Normal -> getString(com.torlanix.module.base.R.string.fa_sale_page)
            else -> ""
        }

        val callerReferenceId = AnalyticsManager.createFbUUID()
        analyticsManager.sendFbViewContent(
            this,
            wrapper.price,
            wrapper.shopCategoryId,
            wrapper.salePageId,
            wrapper.title,
            sourceInfo,
            callerReferenceId
        )

        analyticsManager.sendViewItem(
            wrapper.title,
            wrapper.salePageId.toString(),
            wrapper.price,
            pageType,
            wrapper.shopCategoryText,
            wrapper.shopCategoryId,
            wrapper.mainImageList.firstOrNull()?.PicUrl ?: "",
            isSalePageAvailable(wrapper),
            callerReferenceId
        )
    }

    /**
     * Sold out, closed and unlisted count as unavailable. Any other status counts as available.
     */
    private fun isSalePageAvailable(salePageWrapper: SalePageWrapper): Boolean {
        val salePageStatus = SalePageStatus.valueOf(salePageWrapper.statusDef)

        return (
            salePageStatus != SalePageStatus.SoldOut &&
                salePageStatus != SalePageStatus.IsClosed &&
                salePageStatus != SalePageStatus.UnListing
            )
    }

    /**
     * Each page switch in dragLayout goes to onScreenSelected.
     */
    private fun setupScreenSelectListener() {
        dragLayout.setOnScreenSelectedListener { this.onScreenSelected(it) }
    }

    /**
     * Screen 0 restores the elevated toolbar and chooses the collapsed or expanded style by scroll
     * position. Screen 1 always collapses the toolbar and drops elevation when a description
     * exists. Each screen is then told whether it is shown.
     */
    private fun onScreenSelected(screenIndex: Int) {
        if (screenIndex == 0) {
            setToolbarAlpha(1.0f)
            if (firstScreenFragment?.isScrolledPastPager() == true) {
                productToolbarHelper.applyCollapsedStyle()
            } else {
                productToolbarHelper.applyExpandedStyle()
            }
            firstScreenFragment?.showPleasePullUp()
            secondScreenFragment?.onScreenUnselected()
        } else if (screenIndex == 1) {
            if (shouldElevateToolbar()) {
                Elevation.elevate(toolbar, Elevation.LevelZero)
            }
            productToolbarHelper.applyCollapsedStyle()
            firstScreenFragment?.hidePleasePullUp()
            secondScreenFragment?.onScreenSelected()
        }
    }

    /**
     * Record the Browsing History.
     */
    private fun recordBrowseHistory(salePageId: Int) {
        // Keeps up to 20 ids in a comma-separated string, oldest first. For example, record
        // "3,5,9" and id 5 gives "3,9,5". A full record of 20 without the id drops its first entry
        // before the new id is added.
        val prefs = TorlaNixSharedPrefs(this)
        val browseRecord = prefs.getString(BROWSE_RECORD, "") ?: ""
        val recordSize = 20
        val inputStr: String = salePageId.toString()

        // Nothing to do when this sale page is already the latest record
        if (browseRecord == inputStr || browseRecord.endsWith(",$inputStr")) {
            return
        }

        val tempRecord: String = if (browseRecord.isEmpty()) {
            "" + salePageId
        } else {
            // The LinkedHashSet keeps the order and removes duplicates, so removing the id and
            // adding it again moves it to the end.
            val arr = browseRecord.split(",".toRegex()).toTypedArray()
            val result = LinkedHashSet<String>()
            Collections.addAll(result, *arr)
            if (result.contains(inputStr)) {
                result.remove(inputStr)
            } else {
                if (result.size == recordSize) {
                    result.remove(result.iterator().next())
                }
            }

            result.add(inputStr)
            val sb = StringBuffer()

            val iterator = result.iterator()
            while (iterator.hasNext()) {
                sb.append(iterator.next())
                if (iterator.hasNext()) {
                    sb.append(",")
                }
            }
            sb.toString()
        }

        val sharedPreferencesEditor = prefs.edit()
        sharedPreferencesEditor.putString(BROWSE_RECORD, tempRecord)
        sharedPreferencesEditor.apply()
    }

    /**
     * Does nothing without a selling start time. Otherwise it tries an edit intent first, which
     * launchIntent may retry as an insert.
     */
    private fun createOnSaleCalendarEvent(salePage: SalePageWrapper?) {
        if (salePage?.sellingStartDateTime != null) {
            val dateTimeInMillis = salePage.sellingStartDateTime.timeLong.toString()

            loadingDialog.show(supportFragmentManager, "")

            lifecycleScope.launchEx {
                launchIntent(Intent.ACTION_EDIT, salePage, dateTimeInMillis, "")
                loadingDialog.dismiss()
            }
        }
    }

    /**
     * After the not-available check, the button gets the hidden flag and a mode. The mode is
     * UnableToBuy when a bundle is unavailable and the real status otherwise, plus the sold-out
     * action and the SKU alert flag.
     */
    private fun updateBottomButtonStatus(salePageStatus: SalePageStatus) {
        // A closed or unlisted page opens the not-available dialog on its first status update (later
        // ones find it open), and that dialog finishes the activity.
        if ((salePageStatus == SalePageStatus.IsClosed) || (salePageStatus == SalePageStatus.UnListing)) {
            showNotAvailableDialog()
        }

        // No wrapper counts as not hidden.
        this.bottomButton.setIsHiddenSalePage(salePageWrapper?.isHiddenSalePage ?: false)

        this.bottomButton.updateButtonMode(
            if (hasUnavailableBundle()) SalePageStatus.UnableToBuy else salePageStatus,
            salePageWrapper?.soldOutActionType.orEmpty(), isSkuInStockAlertList()
        )
    }

    /**
     * Only pages without SKUs are checked. The page's first SKU id is compared with the ids the
     * view model loaded. A null wrapper makes hasSKU() == false fail, so the result is false.
     */
    private fun isSkuInStockAlertList(): Boolean {
        if (salePageWrapper?.hasSKU() == false) {
            val result = viewModel.backInStockSkuIds.any { it == salePageWrapper?.skuPropertySetList?.firstOrNull()?.SaleProductSKUId?.toString() }
            if (result) return true
        }
        return false
    }

    /**
     * Recurses at most once. A failed ACTION_EDIT retries as ACTION_INSERT, and a failed insert
     * only prints the stack trace.
     */
    private fun launchIntent(
        intentType: String,
        salePageWrapper: SalePageWrapper,
        dateTimeInMillis: String,
        link: String
    ) {
        try {
            ActivityNavUtils.navigateToCalendarEvent(
                this,
                intentType,
                salePageWrapper,
                dateTimeInMillis,
                link
            )
        } catch (exception: Exception) {
            if (intentType == Intent.ACTION_INSERT) {
                exception.printStackTrace()
            } else {
                launchIntent(
                    Intent.ACTION_INSERT,
                    salePageWrapper,
                    dateTimeInMillis,
                    link
                )
            }
        }
    }

    /**
     * For a logged-in user on a sold-out page without SKUs, the alert ids are requested first, and
     * the result later reaches the backInStockAlertList observer. The button is then updated from
     * the current status either way.
     */
    private fun refreshSalePageState() {
        salePageWrapper?.let {
            if (LoginStatusHelper.isLogin() && !it.hasSKU()) {
                val salePageStatus = SalePageStatus.valueOf(it.statusDef)
                if (salePageStatus == SalePageStatus.SoldOut) {
                    viewModel.loadBackInStockSkuIds(IdManager().getMemberCode(), salePageId.toString())
                }
            }

            updateBottomButtonStatus(SalePageStatus.valueOf(it.statusDef))
        }
    }

    /**
     * Only the elevation level is chosen. An alpha of 1.0 or more gives LevelOne, and a lower
     * value gives LevelZero.
     */
    private fun setToolbarAlpha(toolbarAlpha: Float) {
        if (toolbarAlpha >= 1.0f) {
            Elevation.elevate(toolbar, Elevation.LevelOne)
        } else {
            Elevation.elevate(toolbar, Elevation.LevelZero)
        }
    }

    //endregion

    private lateinit var productToolbarHelper: ProductToolbarHelper

    /**
     * Holds the saved-state keys, the prefs keys and the tag builders.
     */
    companion object {
        /**
         * The keys written in onSaveInstanceState, read back in onCreate and
         * onRestoreInstanceState.
         */
        private const val SAVED_STATE_KEY_FIRST_FRAGMENT = "saved.state.key.first.fragment"
        private const val SAVED_STATE_KEY_SECOND_FRAGMENT = "saved.state.key.second.fragment"
        private const val SAVED_STATE_KEY_SALE_PAGE_ID = "saved.state.key.salepage.id"
        private const val SAVED_STATE_KEY_SALE_PAGE_CODE = "saved.state.key.salepage.code"
        private const val SAVED_STATE_KEY_SHARE_NICEFB_FLAG = "saved.state.key.share.to.facebook"
        private const val SAVED_STATE_KEY_SENT_GA = "saved.state.key.sent.ga"
        private const val SAVED_STATE_KEY_HTML_CONTENT = "saved.state.key.html.content"
        private const val SAVED_STATE_KEY_URL = "saved.state.key.url"
        /**
         * Prefs key for the string set of sale page ids that already have a calendar entry.
         */
        private const val CALENDARED_SALE_PAGE_IDS_KEY = "calendaredSalePageIds"
        /**
         * Prefs key for the comma-separated browse record.
         */
        private const val BROWSE_RECORD = "com.torlanix.browse.record"

        /**
         * Tags are added in a fixed order: target region, restricted purchases by priority,
         * member-only, points pay, app-only, exclusives, the shipping-type tags, gift, free
         * shipping, purchase extra, oversea shipping and virtual product. gifts must be non-null,
         * or !! throws.
         */
        @JvmStatic
        fun createTagsFromSalePageWrapper(
            context: Context,
            salePageWrapper: SalePageWrapper,
            promotionInfoList: List<PromotionInfo>,
            memberCollectionIds: List<String>
        ): ArrayList<String> {
            val gifts = salePageWrapper.gifts

            val tags = ArrayList<String>()

            // One region tag is added when at least one promotion targets CountryRegion.
            if (salePageWrapper.promotions.any { TargetRegionType.from(it.targetRegionTypeDef) == TargetRegionType.CountryRegion }) {
                tags.add(context.getString(R.string.product_tags_target_region))
            }

            // Restricted-purchase promotions are sorted by descending priority. For example,
            // priorities 1 and 3 add the tag of priority 3 first.
            val restrictedPurchase = ArrayList(
                promotionInfoList.filter {
                    it.promotionType == SalePagePromotion.RestrictedPurchasesByMember
                }
            ).sortedByDescending { it.priority }

            for (promotionInfo in restrictedPurchase) {
                tags.add(promotionInfo.tagText)
            }

            // Added only when the member-only text is not empty.
            val memberOnlyActivityTag = getMemberOnlyActivityTag(context, salePageWrapper, memberCollectionIds)
            if (memberOnlyActivityTag.isNotEmpty()) {
                tags.add(memberOnlyActivityTag)
            }

            if (salePageWrapper.isPointsPayProduct) {
                tags.add(context.getString(R.string.product_tags_points_pay))
            }

            if (salePageWrapper.isAPPOnlyPromotion) {
                tags.add(context.getString(R.string.product_tags_app_only_promotion))
            }

            if (salePageWrapper.isHiddenSalePage) {
                tags.add(context.getString(R.string.product_tag_exclusives))
            }

            // Only the first major item's ShippingTypeDef is checked. 7 adds the regular-order tag
            // and 8 adds the partial-pickup tag.
            if (salePageWrapper.majorList.firstOrNull()?.ShippingTypeDef == 7) {
                tags.add(context.getString(R.string.product_tag_regular_order))
            }

            if (salePageWrapper.majorList.firstOrNull()?.ShippingTypeDef == 8) {
                tags.add(context.getString(R.string.product_tag_partial_pickup))
            }

            if (gifts!!.isNotEmpty()) {
                tags.add(context.getString(R.string.product_tag_gift_with_purchase))
            }

            // The free-shipping text is used as it stands, and nothing is added when it is null.
            salePageWrapper.freeShippingTag?.let {
                tags.add(it)
            }

            if (salePageWrapper.isPurchaseExtra) {
                tags.add(context.getString(R.string.product_tag_purchase_extra))
            }

            if (salePageWrapper.canOverseaShipping) {
                tags.add(context.getString(R.string.product_tag_oversea_shipping))
            }

            // Virtual products add a tag only when the display type maps to a type that has tag
            // text.
            if (SalePageWrapperUtils.isVirtualProduct(salePageWrapper)) {
                val virtualProductType = VirtualProductType.from(
                    salePageWrapper.majorList.firstOrNull()?.VirtualProductDisplayTypeDef
                )

                virtualProductType?.getTagText(context)?.let { virtualProductTagText ->
                    tags.add(virtualProductTagText)
                }
            }

            return tags
        }

        private fun getMemberOnlyActivityTag(
            context: Context,
            salePageWrapper: SalePageWrapper,
            memberCollectionIds: List<String>

        ): String {
            // Collects MemberTier promotions whose tier list is non-empty. A MemberTier promotion
            // with a null tier list throws on !!.
            val promotionTieredMembers = ArrayList<Promotion>()
            for (promotion in salePageWrapper.promotions) {
                val targetMemberType = promotion.promotionEngineTargetMemberType
                    ?: TargetMemberType.Unknown
                val promotionTargetMemberTier =
                    promotion.promotionTargetMemberTierList
                if (targetMemberType == TargetMemberType.MemberTier) {
                    if (promotionTargetMemberTier!!.isNotEmpty()) {
                        promotionTieredMembers.add(promotion)
                    }
                }
            }

            val promotionLoyaltyMembers = ArrayList<Promotion>()
            for (promotion in salePageWrapper.promotions) {
                val targetMemberType = promotion.promotionEngineTargetMemberType
                    ?: TargetMemberType.Unknown
                val memberCollectionId =
                    promotion.promotionEngineMemberCollectionId
                val displaySetting = (
                    promotion.displaySetting
                        ?: PromotionDisplaySetting.Unknown
                    )
                // Starts true, so a MemberCollection promotion without an id, or one not set to
                // the Member display setting, still counts. With an id and the Member setting, it
                // counts only when the matcher finds the id among the member's collections. Other
                // target types never count.
                var hasMemberCollection = true
                if (targetMemberType == TargetMemberType.MemberCollection) {
                    if (memberCollectionId != null &&
                        displaySetting == PromotionDisplaySetting.Member
                    ) {
                        hasMemberCollection = MemberCollectionMatcher.isMatch(
                            memberCollectionIds, listOf(memberCollectionId)
                        )
                    }
                } else {
                    hasMemberCollection = false
                }
                if (hasMemberCollection) {
                    promotionLoyaltyMembers.add(promotion)
                }
            }
            // Any loyalty promotion gives the loyalty text. Otherwise, exactly one tiered
            // promotion names its first tier's card, more than one gives the loyalty text again,
            // and none gives "".
            return if (promotionLoyaltyMembers.isNotEmpty()) {
                context.getString(
                    com.torlanix.module.base.R.string.promotion_member_loyalty,
                    context.getString(R.string.loyalty)
                )
            } else if (promotionTieredMembers.size == 1) {
                context.getString(
                    com.torlanix.module.base.R.string.promotion_member_loyalty,
                    PromoteHelper.getMemberTierName(
                        context,
                        promotionTieredMembers.first().promotionTargetMemberTierList!!
                            .first().crmShopMemberCardName
                    )
                )
            } else if (promotionTieredMembers.size > 1) {
                context.getString(
                    com.torlanix.module.base.R.string.promotion_member_loyalty,
                    context.getString(R.string.loyalty)
                )
            } else {
                ""
            }
        }
    }
}
