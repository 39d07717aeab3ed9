/*
 * Shows the sidebar navigation screen: a toolbar with a custom top bar, a RecyclerView of sidebar
 * rows fed by NavigationPageViewModel, and a go-to-top button that fades in and out while
 * scrolling. A row tap goes from SideBarAdapter's click listener through navigateToFragment into
 * handleItemClick. That method opens a dialog, activity, share sheet or URL itself, or passes a
 * fragment class name to navigateToFragmentByName, which builds an INavigator. LiveData observers
 * registered in onViewCreated drive the list contents, progress bar, referee handling, login
 * requests and sharing. SidebarStatus keeps expanded rows, selection and scroll position from
 * onStop until a later restore event replays them.
 */
package com.torlanix.navigationpage

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torlanix.R
import com.torlanix.TorlaNixApp
import com.torlanix.activity.ActivityDetailActivity
import com.torlanix.activity.NyBaseDrawerActivity
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.locale.LocaleConfig
import com.torlanix.base.events.LiveEvent
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.modulecontract.navigator.INavigator
import com.torlanix.base.repo.sharedprefs.TorlaNixSharedPrefs
import com.torlanix.base.router.RoutingNavigator
import com.torlanix.base.router.args.ContentRedirectUtils
import com.torlanix.base.router.args.LocationRefereeListFragmentArgs
import com.torlanix.base.router.args.O2OLocationListFragmentArgs
import com.torlanix.base.router.args.VerifyPhoneOnlyActivityArgs
import com.torlanix.base.router.args.coupon.CouponMainNavigator
import com.torlanix.base.router.args.coupon.CouponMainTabEnum
import com.torlanix.base.utils.locale.LocaleUtils
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.iconStateListDrawable
import com.torlanix.category.SalePageListFragment
import com.torlanix.category.salepagelisthistory.SalePageListHistoryFragment
import com.torlanix.data.TorlaNixWSConfig
import com.torlanix.data.model.customui.type.CustomUIScreenType
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.data.model.referee.HasRefereeInfo
import com.torlanix.data.model.referee.IsHasRefereeInfo
import com.torlanix.databinding.SidebarLayoutBinding
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.fanpage.FanPageFragment
import com.torlanix.invitecode.InviteCodeFragment
import com.torlanix.memberzone.GenerateBarCodeHelper
import com.torlanix.memberzone.v3.MemberZoneFragmentV3
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.notify.NotifyTab
import com.torlanix.notify.NotifyTabFragment
import com.torlanix.o2oshop.newlocation.O2OLocationListFragment
import com.torlanix.reward.RewardPointListFragment
import com.torlanix.routeargs.argsgen.InviteCodeFragmentEntryObj
import com.torlanix.routeargs.argsgen.LocationRefereeListFragmentEntryObj
import com.torlanix.routeargs.argsgen.MemberZoneFragmentEntryV3Obj
import com.torlanix.routeargs.argsgen.NyBaseRoutes
import com.torlanix.routeargs.argsgen.O2OLocationListFragmentEntryObj
import com.torlanix.settings.NySetting
import com.torlanix.settings.SettingsFragment
import com.torlanix.settings.referee.LocationRefereeListFragment
import com.torlanix.share.NyShare
import com.torlanix.share.ShareAppWithQRCode
import com.torlanix.share.ShareableV2
import com.torlanix.shopinformation.ShopInformationTabFragment
import com.torlanix.sidebar.helper.MemberHelper
import com.torlanix.sidebar.models.SideBarInterface
import com.torlanix.sidebar.models.SideBarMemberBarCode
import com.torlanix.sidebar.newsidebar.ResettableSidebarStatus
import com.torlanix.sidebar.newsidebar.SideBarAdapter
import com.torlanix.sidebar.newsidebar.SidebarRepo
import com.torlanix.sidebar.newsidebar.SidebarStatus
import com.torlanix.switchCurrency.SwitchCurrencyFragment
import com.torlanix.switchlang.SwitchLangFragment
import com.torlanix.targetutils.AddLineFriend
import com.torlanix.trace.TraceSalePageListFragment
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.DialogUtils
import com.torlanix.utils.TargetUtils
import com.torlanix.utils.Utils
import com.torlanix.views.CustomUITopBarView
import com.torlanix.wallet.WalletFragmentLauncherStore
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletPageType
import com.torlanix.web.FanPageWebFragment
import com.torlanix.web.NavigatorManagerUtils
import com.torlanix.web.WebViewContentActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The host activity must be a NavigationPageActivity, because onViewCreated and setupToolbar cast
 * to it without a check.
 */
class NavigationPageFragment : Fragment() {
    /**
     * Assigned in onCreateView. The lazy progressBar and every view access depend on it, so none
     * of them may run before the view exists.
     */
    private lateinit var binding: SidebarLayoutBinding
    /**
     * Assigned in setupRecyclerView. The scroll-position helpers used by onStop and by restore
     * read it.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Both animators are created on the first fade in each direction and then reused. Starting one
     * cancels the other, so the two never run together.
     */
    private var fadeOutAnimator: ValueAnimator? = null
    private var fadeInAnimator: ValueAnimator? = null
    /**
     * Set by the referee-location observer and restored from NySetting after login.
     * handleRefereeInfo passes it to the referee list screen.
     */
    private var hasRefereeLocation: Boolean = false
    /**
     * Set to true by a tap on the go-to-top button so the fade-in stays off during the scroll that
     * follows. Any scroll that takes the fade-out branch clears it.
     */
    private var isGoToTopDismissed = false
    /**
     * Stays null until onCreateView fetches it from the store. Until then, wallet clicks do
     * nothing because of the safe call.
     */
    private var walletLauncher: WalletLauncher? = null

    /**
     * Built with this fragment when the fragment is constructed. Only getLauncher is called on it,
     * from onCreateView.
     */
    private val walletLauncherStore: WalletFragmentLauncherStore = WalletFragmentLauncherStore(
        this
    )

    /**
     * Passed to the adapter as its wallet-item callback in onStart. It does the same as
     * onWalletItemClicked, which the top bar uses.
     */
    private fun openWalletPage(walletPageType: WalletPageType) {
        walletLauncher?.launch(walletPageType)
    }

    /**
     * The factory lambda runs on the first access to viewModel, so that access needs the fragment
     * to be attached (requireContext). The first access is normally observeViewModel in
     * onViewCreated.
     */
    private val viewModel: NavigationPageViewModel by viewModels {
        NavigationPageViewModelFactory(
            SidebarRepo(),
            PromotionSharePreferenceHelper(requireContext().applicationContext),
            TorlaNixSharedPrefs(requireContext().applicationContext),
            MultiLayerSidebarListGenerator(
                MultiLayerSideBarItemCreator(requireContext())
            )
        )
    }

    /**
     * One adapter instance per fragment. onStart replaces its listeners each time, and
     * setupRecyclerView attaches it to the RecyclerView.
     */
    private var sideBarAdapter = SideBarAdapter()

    private val nySetting by lazy {
        NySetting(requireContext().applicationContext)
    }

    /**
     * The view is looked up once, on the first show or hide, and cached after that.
     */
    private val progressBar by lazy {
        binding.root.findViewById<ProgressBar>(R.id.sidebar_progress_bar)
    }

    /**
     * Created on first use. setupToolbar installs it as the action bar custom view, and
     * onViewCreated wires its wallet clicks.
     */
    private val topBar by lazy {
        CustomUITopBarView(requireContext(), screenType = CustomUIScreenType.SideBar)
    }

    /**
     * Holds the name, bundle and position of the tap being handled. navigateToFragment fills it
     * and handleItemClick reads it back.
     */
    private val itemClickHelper = SidebarViewHandleItemClickHelper()

    /**
     * Public entry point for a row tap. Names outside the five special dialog and share names hide
     * the activity loading indicator first. For example, a fragment class name hides it, while
     * "BarcodeDialog" leaves it so that branch can show it.
     */
    fun navigateToFragment(navigateName: String, bundle: Bundle?, currentPosition: Int) {
        itemClickHelper.setItem(navigateName, bundle, currentPosition)
        itemClickHelper.setProcessing(true)

        if (!isNonNavigationName(navigateName)) {
            hideActivityLoading()
        }
        handleItemClick(itemClickHelper)
    }

    /**
     * Returns true only for the five literal names that handleItemClick handles as dialogs, shares
     * or a no-op. A new name of that kind added there must also be added here, or the loading
     * indicator is hidden before the branch runs.
     */
    private fun isNonNavigationName(navigateName: String): Boolean {
        return navigateName == "NonNavigation" ||
            navigateName == "ShareDialog" ||
            navigateName == "BarcodeDialog" ||
            navigateName == "ShareWithBadge" ||
            navigateName == "EInvoiceCarrierDialog"
    }

    /**
     * True when any current row is a SideBarMemberBarCode. A null item list counts as false.
     */
    private val hasMemberBarCode: Boolean
        get() {
            return sideBarAdapter.getItems()?.any { it is SideBarMemberBarCode } ?: false
        }

    /**
     * The result comes back to onActivityResult with REQUEST_LOGIN, which reloads the view model
     * after a successful login.
     */
    private fun openLoginForResult() {
        SchemeRouter.startLoginForResult(this, null, null, REQUEST_LOGIN)
    }

    /**
     * True only when the barcode is enabled, not hidden, and the list has no barcode row yet. For
     * example, enabled, not hidden and no row gives true, so onResume refreshes the sidebar.
     */
    private fun shouldRefreshSidebar(): Boolean {
        return !NyConfigV2.isMemberBarCodeHidden() && !hasMemberBarCode && NyConfigV2.isMemberBarCodeEnabled()
    }

    /**
     * The configured title is used unless it is blank, in which case the referee string is used.
     * Nothing is shown when locationName is null.
     */
    private fun showRefereeDialog(hasRefereeInfo: HasRefereeInfo) {
        val title = NyConfigV2.getRefereeActionBarTitle().ifBlank {
            getString(R.string.referee)
        }
        hasRefereeInfo.locationName?.let { locationName ->
            val message = String.format(
                getRefereeMessage(hasRefereeInfo),
                locationName,
                hasRefereeInfo.name
            )
            // The positive listener is empty, so pressing the button only closes the dialog.
            DialogUtils.showDialog(
                context, title, message, null,
                DialogInterface.OnClickListener { _, _ -> },
                null, null, null
            )
        }
    }

    /**
     * Picks one of two templates based on how the referee was bound, read from
     * isRefereeManBindFromGuid.
     */
    private fun getRefereeMessage(hasRefereeInfo: HasRefereeInfo): String {
        return if (hasRefereeInfo.isRefereeManBindFromGuid) {
            getString(R.string.setting_referee_msg4)
        } else {
            getString(R.string.setting_referee_msg2)
        }
    }

    private fun shareApp(shareTitle: String, shareLink: String) {
        NyShare.Builder()
            .setTitle(shareTitle)
            .setLink(shareLink)
            .build()
            .share(context)
    }

    /**
     * The result does not come back here. It arrives later through the getRefereeInfo observer,
     * which calls handleRefereeInfo.
     */
    private fun refreshViewModel() {
        viewModel.loadRefereeInfo()
    }

    /**
     * Computed on every read with a new LocaleConfig. It needs both the switch flag and more than
     * one option, so a single locale option gives false. The same rule applies to regions below.
     */
    private val hasLocaleSwitchOption: Boolean
        get() {
            val localeConfig = LocaleConfig(TorlaNixApp.getAppContext())
            return localeConfig.isLocaleSwitchEnabled() && LocaleUtils.getLocaleOptions(localeConfig).size > 1
        }

    private val hasRegionSwitchOption: Boolean
        get() {
            val localeConfig = LocaleConfig(TorlaNixApp.getAppContext())
            return localeConfig.isRegionSwitchEnabled() && LocaleUtils.getRegionOptions(localeConfig).size > 1
        }

    /**
     * Reads the tap from the helper, updates the selection, clears the processing flag and then
     * dispatches on the name. Branches are checked in order and the first match wins.
     */
    private fun handleItemClick(sidebarViewHandleItemClickHelper: SidebarViewHandleItemClickHelper) {
        val navigateName = sidebarViewHandleItemClickHelper.getNavigateName()
        val bundle = sidebarViewHandleItemClickHelper.getBundle()
        val position = sidebarViewHandleItemClickHelper.getPosition()
        // only items without a sub menu become the selected item
        if (sideBarAdapter.getItems()[position].nextList.isNullOrEmpty()) {
            sideBarAdapter.setSelectedPosition(position)
        }
        // Cleared before the dispatch runs, so the flag is already false while navigation or
        // dialogs start.
        sidebarViewHandleItemClickHelper.setProcessing(false)
        when {
            // When no promotion application exists, the right side is null. A non-null name never
            // equals null, so this branch is then skipped.
            navigateName == ModuleProvider.getPromotionApplication()?.getPromotionFragmentName() -> {
                ModuleProvider.getPromotionApplication()?.let {
                    // The row's bundle is replaced with an empty Bundle for this name and the next
                    // three.
                    navigateToFragmentByName(it.getPromotionFragmentName(), Bundle())
                }
            }
            navigateName == ModuleProvider.getCouponModule().getCouponListFragmentName() -> {
                navigateToFragmentByName(ModuleProvider.getCouponModule().getCouponListFragmentName(), Bundle())
            }
            navigateName == NotifyTabFragment::class.java.name -> {
                navigateToFragmentByName(NotifyTabFragment::class.java.name, Bundle())
            }
            navigateName == SalePageListHistoryFragment::class.java.name -> {
                navigateToFragmentByName(SalePageListHistoryFragment::class.java.name, Bundle())
            }
            navigateName == InviteCodeFragment::class.java.name -> {
                navigateToFragmentByName(InviteCodeFragment::class.java.name, Bundle())
            }
            // Starts the activity directly with the row bundle as extras. Nothing happens while
            // the fragment is detached.
            navigateName == ActivityDetailActivity::class.java.name -> {
                if (context != null) {
                    val intent = Intent(context, ActivityDetailActivity::class.java)
                    intent.putExtras(bundle)
                    context?.startActivity(intent)
                }
            }
            navigateName == "ShareDialog" -> {
                // Progress shows before the link request. onShareRequestEvent hides it when the
                // link arrives through getShareLink.
                lifecycleScope.launch(Dispatchers.Main) {
                    showProgress()
                    viewModel.requestShareLink(ShareableV2.AppShareable(context).createLink())
                }
            }
            navigateName == "BarcodeDialog" -> {
                // Shows the activity loading indicator, which the next onResume hides.
                showActivityLoading()
                val helper = MemberHelper(context)
                // The barcode opens only when both code and type are non-empty. Otherwise a
                // logged-in member who needs phone verification is sent to verify, and everyone
                // else gets the login alert.
                if (helper.getBarCode().isNotEmpty() && helper.getBarCodeType().isNotEmpty()) {
                    activity?.let { GenerateBarCodeHelper().showMemberBarcode(it) }
                } else if (LoginStatusHelper.isLogin() && NyConfigV2.isPhoneVerificationRequired()) {
                    NyBaseRoutes.verifyPhoneOnlyActivity(NyRouteDestinations, VerifyPhoneOnlyActivityArgs(false))
                        .open(requireContext())
                } else {
                    com.torlanix.base.views.dialog.DialogUtils.showLoginAlert(
                        context, getString(R.string.sidebar_item_member_barcode),
                        getString(R.string.alertdialog_message_login_and_fill_data), null
                    )
                }
            }
            navigateName == "EInvoiceCarrierDialog" -> {
                showActivityLoading()
                val memberHelper = MemberHelper(context)
                // A non-empty barcode type is required before any carrier UI is shown. An empty
                // carrier code opens the setup dialog, and any other code shows the stored
                // carrier.
                if (memberHelper.getBarCodeType().isNotEmpty()) {
                    if (memberHelper.getCarrierCode() == "") {
                        GenerateBarCodeHelper().showEInvoiceCarrierSettingDialog(activity, null)
                    } else {
                        activity?.let { GenerateBarCodeHelper().showInvoiceCarrier(it, memberHelper.getCarrierCode()) }
                    }
                } else {
                    com.torlanix.base.views.dialog.DialogUtils.showLoginAlert(
                        context, getString(R.string.e_invoice_carrier_title),
                        getString(R.string.back_in_stock_management_page_login), null
                    )
                }
            }
            // Handled like the activity-detail branch: the row bundle becomes the intent extras.
            navigateName == WebViewContentActivity::class.java.name -> {
                if (context != null) {
                    val intent = Intent(context, WebViewContentActivity::class.java)
                    intent.putExtras(bundle)
                    context?.startActivity(intent)
                }
            }
            navigateName == "sidebaraddLine" -> {
                // Returns without action when the fragment is detached, because the prefs need the
                // activity.
                val activity = activity ?: return
                val prefs = TorlaNixSharedPrefs(activity)
                val key = "com.torlanix.shop.onlineCRMCode"

                // When the key is missing, nothing opens. Otherwise the URL is the configured
                // prefix followed by the stored value.
                if (prefs.contains(key)) {
                    val lineFriendUrl = TorlaNixWSConfig.getLineFriendUrlPrefix() + prefs.getString(key, "")
                    val addLineFriend = AddLineFriend(lineFriendUrl)
                    addLineFriend.open(context)
                }
            }
            navigateName == LocationRefereeListFragment::class.java.name -> {
                // This branch does not navigate directly. It reloads referee info, and
                // handleRefereeInfo then picks either the dialog or the list screen.
                showActivityLoading()
                refreshViewModel()
            }
            navigateName == "ShareWithBadge" -> {
                showActivityLoading()
                ShareAppWithQRCode(activity).share()
            }
            navigateName == "CustomSidebar" -> {
                // A missing URL key gives null, which navigateToCustomUrl ignores.
                val urlString: String? = bundle?.getString(MultiLayerSideBarItemCreator.CUSTOM_LINK_URL)
                navigateToCustomUrl(urlString)
            }
            navigateName == "NonNavigation" -> {
                Utils.logDebug("[SidebarView] clicked NON_NAVIGATION_NAVIGATE_NAME")
            }
            else -> {
                // Any other name is treated as a fragment class name. An unmapped name ends in no
                // navigation.
                navigateToFragmentByName(navigateName, bundle)
            }
        }
    }

    /**
     * Does nothing when the fragment has no activity. It maps the name to an INavigator and runs
     * it against that activity. For example, SettingsFragment's class name maps to
     * ActivityNavUtils.toSettings(extraData), and an unknown name maps to null and does nothing.
     */
    private fun navigateToFragmentByName(fragmentName: String, extraData: Bundle?) {
        activity?.let {
            // Fixed class names are checked before the module-provided names, so an earlier equal
            // match hides a later one.
            val target: INavigator? = when (fragmentName) {
                SalePageListFragment::class.java.name -> {
                    // Builds the sale-page-list route from its route key and the row bundle.
                    RoutingNavigator(
                        ContentRedirectUtils.toRouteMeta(
                            NyRouteDestinations,
                            ContentRedirectUtils.getSalePageListRouteKey(),
                            extraData
                        )
                    )
                }
                SettingsFragment::class.java.name -> {
                    ActivityNavUtils.toSettings(extraData)
                }
                FanPageWebFragment::class.java.name -> {
                    ActivityNavUtils.toFanPageWeb(extraData)
                }
                FanPageFragment::class.java.name -> {
                    ActivityNavUtils.toFanPage(extraData)
                }
                RewardPointListFragment::class.java.name -> {
                    ActivityNavUtils.toRewardPointList(extraData)
                }
                "CouponListDestinationStore" -> {
                    val couponNavigator = CouponMainNavigator(requireContext())
                    // set default tab to store coupon
                    couponNavigator.createNavigator(CouponMainTabEnum.CouponList, CouponType.Store)
                }
                O2OLocationListFragment::class.java.name -> {
                    // Arguments come from the configured location list mode, and the row bundle is
                    // ignored.
                    RoutingNavigator(
                        ContentRedirectUtils.toRouteMeta(
                            NyRouteDestinations,
                            O2OLocationListFragmentEntryObj.key,
                            O2OLocationListFragmentArgs(NyConfigV2.getLocationListMode()).toBundle()
                        )
                    )
                }
                MemberZoneFragmentV3::class.java.name -> {
                    RoutingNavigator(
                        ContentRedirectUtils.toRouteMeta(
                            NyRouteDestinations,
                            MemberZoneFragmentEntryV3Obj.key
                        )
                    )
                }
                TraceSalePageListFragment::class.java.name -> ActivityNavUtils.toTraceSalePageList()
                NotifyTabFragment::class.java.name -> {
                    ActivityNavUtils.toNotifyTab(NotifyTab.NormalMessage)
                }
                SalePageListHistoryFragment::class.java.name -> {
                    ActivityNavUtils.toSalePageListHistory()
                }
                InviteCodeFragment::class.java.name -> {
                    RoutingNavigator(
                        ContentRedirectUtils.toRouteMeta(
                            NyRouteDestinations,
                            InviteCodeFragmentEntryObj.key
                        )
                    )
                }
                ShopInformationTabFragment::class.java.name -> {
                    ActivityNavUtils.toShopInformation(extraData)
                }
                ModuleProvider.getRoutedModule().getFragmentName() -> {
                    RoutingNavigator(NyBaseRoutes.routedModuleRoute(NyRouteDestinations))
                }
                // Opens the coupon list tab with getNavigator, without the store coupon type that
                // the literal name above sets.
                ModuleProvider.getCouponModule().getCouponListFragmentName() -> {
                    val couponNavigator = CouponMainNavigator(requireContext())
                    couponNavigator.getNavigator(CouponMainTabEnum.CouponList)
                }
                // As in handleItemClick, a null promotion name never matches the non-null
                // fragmentName.
                ModuleProvider.getPromotionApplication()?.getPromotionFragmentName() -> {
                    SchemeRouter.toPromotion()
                }
                ModuleProvider.getSchemeModule().getFragmentName() -> {
                    SchemeRouter.toSchemeModule(extraData)
                }
                SwitchLangFragment::class.java.name -> {
                    ActivityNavUtils.toSwitchLang(extraData)
                }
                SwitchCurrencyFragment::class.java.name -> {
                    ActivityNavUtils.toSwitchCurrency(extraData)
                }
                else -> {
                    null
                }
            }

            // Navigates with the activity captured by the enclosing let. A null target does
            // nothing.
            target?.let { activityNavHandler ->
                activityNavHandler.navigate(it)
            }
        }
    }

    /**
     * Tries the app's URL classifier first. If no classifier is registered, nothing opens. If the
     * classifier returns no navigator, internal URLs open inside the app and all other URLs open
     * as external links.
     */
    private fun navigateToCustomUrl(targetUrl: String?) {
        if (targetUrl.isNullOrEmpty()) {
            return
        }
        val classifier = NaviClassifierProvider.getClassifier() ?: return
        val navigator = classifier.parse(targetUrl)
        if (navigator != null) {
            navigator.navigate(context)
            return
        }
        if (TargetUtils.isInternalUrl(targetUrl, false)) {
            // Requires the context to be a FragmentActivity.
            NavigatorManagerUtils.navigateToUrl(context as FragmentActivity, targetUrl)
        } else {
            ActivityNavUtils.openUrl(context, targetUrl)
        }
    }

    /**
     * Acts only on REQUEST_LOGIN while a login is pending and the user is now logged in. The
     * result code is not checked. The saved referee-location flag is restored before the view
     * model reloads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOGIN && nySetting.isWaitingForLogin() && LoginStatusHelper.isLogin()) {
            hasRefereeLocation = nySetting.getHasRefereeLocation()
            viewModel.reloadAfterLogin(true)
        }
    }

    /**
     * Inflates the binding and sets up the wallet launcher against the view lifecycle, so launches
     * follow that lifecycle.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SidebarLayoutBinding.inflate(inflater, container, false)
        // setup wallet launcher
        walletLauncher = walletLauncherStore.getLauncher()
        walletLauncher?.setup(viewLifecycleOwner)

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // A missing member barcode triggers a refresh. Otherwise a pending reset clears, reloads
        // and refetches the list, then clears the flag so the reset runs once. The activity
        // loading indicator that a row's tap showed is hidden on every resume.
        if (shouldRefreshSidebar()) {
            // Refreshes with the current switch options, which are recomputed here.
            viewModel.refreshSideBar(hasRegionSwitchOption, hasLocaleSwitchOption)
        } else if (ResettableSidebarStatus.getInstance().isResetNeeded()) {
            viewModel.resetSideBar()
            viewModel.loadSideBar(hasRegionSwitchOption, hasLocaleSwitchOption)
            viewModel.fetchSideBarInfo()
            ResettableSidebarStatus.getInstance().setResetNeeded(false)
        }
        hideActivityLoading()
    }

    /**
     * Does something only when the context is a NyBaseDrawerActivity. Any other host skips it, and
     * hideActivityLoading below works the same way.
     */
    private fun showActivityLoading() {
        when (val act = context) {
            is NyBaseDrawerActivity -> {
                act.showLoading()
            }
        }
    }

    private fun hideActivityLoading() {
        when (val act = context) {
            is NyBaseDrawerActivity -> {
                act.hideLoading()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Listeners are set again on every start, replacing the ones from the previous start.
        sideBarAdapter.setOnWalletItemClickListener(::openWalletPage)
        sideBarAdapter.setOnExpandListener(object : SideBarAdapter.OnExpandListener {
            // The view model drops nextListSize rows after the parent. The adapter is told those
            // rows were removed, then rebinds from the parent to the end. For example, collapsing
            // row 3 with 4 children removes rows 4 to 7.
            override fun onCollapse(currentPosition: Int, nextListSize: Int, itemViewType: Int) {
                viewModel.collapseItem(
                    currentPosition,
                    nextListSize
                )
                sideBarAdapter.notifyItemRangeRemoved(currentPosition + 1, nextListSize)
                sideBarAdapter
                    .notifyItemRangeChanged(
                        currentPosition,
                        sideBarAdapter.itemCount - currentPosition
                    )
            }

            // Intentionally empty: selecting a parent row needs no action here.
            override fun onSelectParent(currentParentPosition: Int) {
            }

            // Mirrors collapse. For example, expanding row 2 with 3 children inserts rows 3 to 5
            // and rebinds from row 2 to the end.
            override fun onExpand(
                currentPosition: Int,
                parentSidebar: SideBarInterface,
                nextList: List<SideBarInterface>,
                itemViewType: Int
            ) {
                viewModel.expandItem(
                    currentPosition,
                    nextList,
                    itemViewType
                )
                sideBarAdapter.notifyItemRangeInserted(currentPosition + 1, nextList.size)
                sideBarAdapter
                    .notifyItemRangeChanged(
                        currentPosition,
                        sideBarAdapter.itemCount - currentPosition
                    )
            }
        })

        sideBarAdapter.setOnSideBarItemClickListener(object : SideBarAdapter.OnSideBarItemClickListener {
            override fun onItemClick(navigateName: String, bundle: Bundle?, currentPosition: Int) {
                // A null bundle becomes an empty one, so the putExtras calls in handleItemClick
                // get a non-null value.
                navigateToFragment(navigateName, bundle ?: Bundle(), currentPosition)
            }

            override fun onTrackClick(
                contentType: String,
                itemId: String,
                itemName: String,
                contentLink: String
            ) {
                // Sends a select-content event with the sidebar label string as the list name.
                AnalyticsManager.getInstance().sendSelectContent(
                    contentType, itemId, itemName,
                    getString(com.torlanix.module.base.R.string.fa_sidebar), null, contentLink
                )
            }
        })
    }

    /**
     * Saves state so that the restore event can replay it after the fragment comes back.
     */
    override fun onStop() {
        super.onStop()
        saveSideBarState()
    }

    /**
     * The selection is written only when it is zero or more, so a negative value never overwrites
     * a selection saved earlier.
     */
    private fun saveSideBarState() {
        SidebarStatus.setExpandedPositions(sideBarAdapter.getExpandedPositions())
        SidebarStatus.setFirstVisiblePosition(getFirstVisiblePosition())
        SidebarStatus.setScrollOffset(getScrollOffset())
        if (sideBarAdapter.getSelectedPosition() >= 0) {
            SidebarStatus.setSelectedPosition(sideBarAdapter.getSelectedPosition())
        }
    }

    /**
     * Runs on the restore event. It sets the saved expansions and selection on the adapter, asks
     * the view model to expand each saved position that is still inside the list, then scrolls
     * back. Positions at or beyond itemCount are skipped.
     */
    private fun restoreSideBarState() {
        sideBarAdapter.setExpandedPositions(SidebarStatus.getExpandedPositions())
        sideBarAdapter.setSelectedPosition(SidebarStatus.getSelectedPosition())
        val expandedPositions = sideBarAdapter.getExpandedPositions()
        expandedPositions.forEach { position ->
            if (position < sideBarAdapter.itemCount) {
                viewModel.expandItem(
                    position,
                    sideBarAdapter.getItems()[position]
                        ?.nextList
                        ?.filterNotNull()
                        ?: emptyList(),
                    getItemViewType(
                        position
                    )
                )
            }
        }
        scrollToSavedPosition(SidebarStatus.getFirstVisiblePosition(), SidebarStatus.getScrollOffset())
    }

    /**
     * The offset is the saved pixel top of the first visible row, so the list returns to the same
     * partial scroll.
     */
    private fun scrollToSavedPosition(position: Int, offset: Int) {
        linearLayoutManager.scrollToPositionWithOffset(position, offset)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Zero start insets let the custom top bar start at the toolbar's edge.
        val toolbar = binding.root.findViewById<Toolbar>(R.id.activity_main_toolbar)
        toolbar.setContentInsetStartWithNavigation(0)
        toolbar.setContentInsetsRelative(0, toolbar.contentInsetEnd)
        (activity as NavigationPageActivity).setSupportActionBar(toolbar)

        // A chevron icon tinted with the action bar text color, the same color as the title.
        val navigationIcon = iconStateListDrawable(
            context = context, iconResId = com.torlanix.module.base.R.string.ico_chevron_left,
            colorState = CmsColor.getInstance().getActionBarTextColor()
        )

        toolbar.navigationIcon = navigationIcon

        setupToolbar(toolbar)

        val goToTopView = binding.sidebarGoToTop
        setupRecyclerView(goToTopView)

        binding.sidebarGoToTop.setOnClickListener(this::onGoToTopClick)

        topBar.setWalletItemClickListener(::onWalletItemClicked)

        // Observers are registered before the first load and fetch below are requested.
        observeViewModel()

        viewModel.loadSideBar(
            hasRegionSwitchOption,
            hasLocaleSwitchOption
        )
        viewModel.fetchSideBarInfo()
    }

    /**
     * Attaches the layout manager and adapter, then drives the go-to-top button's alpha from
     * scroll deltas.
     */
    private fun setupRecyclerView(goToTopView: ImageView) {
        with(binding.sidebarRecyclerView) {
            linearLayoutManager = LinearLayoutManager(context)
            layoutManager = this@NavigationPageFragment.linearLayoutManager
            adapter = this@NavigationPageFragment.sideBarAdapter

            // Holds the previous scroll delta and is captured by the listener below.
            var lastDy = 0

            // Starts only from fully transparent and only when the button has not been dismissed.
            // It cancels a running fade-out, then fades alpha from 0 to 255 over 500 ms.
            fun fadeInGoToTop() {
                if (goToTopView.imageAlpha == 0 && !isGoToTopDismissed) {
                    goToTopView.visibility = View.VISIBLE
                    fadeOutAnimator?.cancel()
                    var fadeInAnimator = fadeInAnimator

                    if (fadeInAnimator == null) {
                        fadeInAnimator = ValueAnimator.ofInt(0, 255).apply {
                            duration = 500
                            addUpdateListener {
                                goToTopView.imageAlpha = it.animatedValue as Int
                                goToTopView.invalidate()
                            }
                        }
                        this@NavigationPageFragment.fadeInAnimator = fadeInAnimator
                    }

                    // A fade that is already running is not restarted.
                    if (!fadeInAnimator.isRunning) {
                        fadeInAnimator.start()
                    }
                }
            }

            // Starts only from fully opaque. In the middle of a fade, neither direction starts.
            // For example, at alpha 128 during a fade-in, a downward scroll leaves the fade-in
            // running.
            fun fadeOutGoToTop() {
                if (goToTopView.imageAlpha == 255) {
                    goToTopView.visibility = View.VISIBLE
                    fadeInAnimator?.cancel()
                    var fadeOutAnimator = fadeOutAnimator

                    if (fadeOutAnimator == null) {
                        fadeOutAnimator = ValueAnimator.ofInt(255, 0).apply {
                            duration = 500
                            addUpdateListener {
                                goToTopView.imageAlpha = it.animatedValue as Int
                                goToTopView.invalidate()
                            }
                        }
                        this@NavigationPageFragment.fadeOutAnimator = fadeOutAnimator
                    }

                    if (!fadeOutAnimator.isRunning) {
                        fadeOutAnimator.start()
                    }
                }
            }

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Fades in when the previous delta was upward and the current one is below 10.
                    // For example, -5 then -3 fades in, while -5 then 12 fades out.
                    if (dy < 10 && lastDy < 0) {
                        fadeInGoToTop()
                    } else {
                        fadeOutGoToTop()
                        // Any scroll that takes this branch re-arms the button after a dismissal.
                        isGoToTopDismissed = false
                    }

                    lastDy = dy
                }
            })
        }
    }

    /**
     * Applies the CMS colors, installs the top bar and routes the navigation icon to back.
     */
    private fun setupToolbar(toolbar: Toolbar) {
        toolbar.setTitleTextColor(CmsColor.getInstance().getActionBarTextColor())
        toolbar.setBackgroundColor(CmsColor.getInstance().headerBackgroundColor())
        val act = activity as NavigationPageActivity

        act.setActionBarWithCustomViewMatchParent(topBar)

        toolbar.setNavigationOnClickListener(this::onBackButtonClick)

        val bundle = arguments
        // When the argument is absent, the layout stays unchanged. When present, the toolbar's top
        // is pinned to the parent with that margin in pixels. For example, 48 places it 48 px
        // below the parent's top.
        if (bundle?.containsKey(BUNDLE_KEY_TOP_PADDING) == true) {
            val topPadding = bundle.getInt(BUNDLE_KEY_TOP_PADDING, 0)
            val constraintSet = ConstraintSet()
            // Cloning first keeps every other existing constraint when the new set is applied.
            constraintSet.clone(binding.root)
            constraintSet.connect(
                toolbar.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                topPadding
            )
            constraintSet.applyTo(binding.root)
        }
    }

    private fun onBackButtonClick(v: View) {
        // Going through the dispatcher lets any registered back callbacks handle the press first.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    /**
     * Hides the button at once and marks it dismissed, so the upward deltas of the smooth scroll
     * do not fade it back in.
     */
    private fun onGoToTopClick(v: View) {
        binding.sidebarRecyclerView.smoothScrollToPosition(0)
        binding.sidebarGoToTop.imageAlpha = 0
        binding.sidebarGoToTop.visibility = View.GONE
        isGoToTopDismissed = true
    }

    private fun onWalletItemClicked(walletPageType: WalletPageType) {
        walletLauncher?.launch(walletPageType)
    }

    /**
     * Every observer is bound to the view lifecycle, so it stops when the view is destroyed.
     */
    private fun observeViewModel() {
        viewModel.getLoadingState()
            .observe(viewLifecycleOwner, this::onLoadingChanged)

        viewModel.getHasRefereeLocation()
            .observe(viewLifecycleOwner, this::onRefereeStatusChanged)

        viewModel.getRefereeInfo()
            .observe(viewLifecycleOwner, this::onRefereeInfoChanged)

        viewModel.getRefreshSideBarEvent()
            .observe(viewLifecycleOwner, this::onRefreshSideBarEvent)

        viewModel.getLoginRequestEvent()
            .observe(viewLifecycleOwner, this::onLoginRequestEvent)

        viewModel.getShareLink()
            .observe(viewLifecycleOwner, this::onShareRequestEvent)

        viewModel.getSideBarList()
            .observe(viewLifecycleOwner, this::onSideBarListChanged)

        viewModel.getClearSideBarEvent()
            .observe(viewLifecycleOwner, this::onClearSideBarEvent)

        viewModel.getRestoreSideBarEvent()
            .observe(viewLifecycleOwner, this::onRestoreSideBarEvent)

        viewModel.getRefereeManBindFromGuid()
            .observe(viewLifecycleOwner, this::onSaveSettingEvent)
    }

    /**
     * The content is taken only once. Any non-null Boolean, including false, triggers the action,
     * and an already-handled event gives null and is skipped. The other LiveEvent handlers below
     * work the same way.
     */
    private fun onRefreshSideBarEvent(event: LiveEvent<*>) {
        (event.getContentIfNotHandled() as Boolean?)?.let {
            notifyAllItemsChanged()
        }
    }

    private fun onLoginRequestEvent(event: LiveEvent<*>) {
        (event.getContentIfNotHandled() as Boolean?)?.let {
            openLoginForResult()
        }
    }

    /**
     * Progress is hidden on both paths. An exception while building or sharing is caught, and the
     * share is dropped.
     */
    private fun onShareRequestEvent(shareLink: String) {
        val appShareable = ShareableV2.AppShareable(context)
        try {
            hideProgress()
            val shareTitle = appShareable.createDescription()
            shareApp(shareTitle, shareLink)
        } catch (e: Exception) {
            hideProgress()
        }
    }

    private fun onSideBarListChanged(items: List<SideBarInterface>) {
        sideBarAdapter.setItems(items)
    }

    private fun onClearSideBarEvent(event: LiveEvent<*>) {
        (event.getContentIfNotHandled() as Boolean?)?.let {
            sideBarAdapter.clearItems()
        }
    }

    /**
     * Rebinds every row without changing the list structure.
     */
    private fun notifyAllItemsChanged() {
        sideBarAdapter.notifyItemRangeChanged(0, sideBarAdapter.itemCount)
    }

    private fun getFirstVisiblePosition(): Int {
        return linearLayoutManager.findFirstVisibleItemPosition()
    }

    /**
     * The top of the first visible row in pixels, or 0 when that row is not laid out.
     */
    private fun getScrollOffset(): Int {
        return linearLayoutManager.findViewByPosition(getFirstVisiblePosition())?.top ?: 0
    }

    private fun getItemViewType(position: Int): Int {
        return sideBarAdapter.getItemViewType(position)
    }

    private fun onRestoreSideBarEvent(event: LiveEvent<*>) {
        (event.getContentIfNotHandled() as Boolean?)?.let {
            restoreSideBarState()
        }
    }

    private fun onSaveSettingEvent(hasRefereeManBindFromGuid: Boolean) {
        nySetting.setRefereeManBindFromGuid(hasRefereeManBindFromGuid)
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            showProgress()
        } else {
            hideProgress()
        }
    }

    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    /**
     * A user who already has a referee sees the dialog. Otherwise the referee list screen opens
     * with the cached hasRefereeLocation.
     */
    fun handleRefereeInfo(info: IsHasRefereeInfo) {
        if (info.data.isHasRefereeMan) {
            showRefereeDialog(info.data)
        } else {
            ContentRedirectUtils.toRouteMeta(
                NyRouteDestinations,
                LocationRefereeListFragmentEntryObj.key,
                LocationRefereeListFragmentArgs(hasRefereeLocation).toBundle()
            ).open(context)
        }
    }

    /**
     * Saved to settings so that onActivityResult can restore it after a login.
     */
    private fun onRefereeStatusChanged(hasLocation: Boolean) {
        nySetting.setHasRefereeLocation(hasLocation)
        hasRefereeLocation = hasLocation
    }

    private fun onRefereeInfoChanged(info: IsHasRefereeInfo) {
        handleRefereeInfo(info)
    }

    companion object {
        /**
         * Passed to the login screen and matched in onActivityResult.
         */
        private const val REQUEST_LOGIN = 1233
        /**
         * Read by setupToolbar to set an optional top margin for the toolbar.
         */
        private const val BUNDLE_KEY_TOP_PADDING = "bundle.key.top.padding"

        /**
         * Defaults to an empty Bundle. Passing null leaves arguments null, and setupToolbar then
         * skips the padding.
         */
        fun newInstance(bundle: Bundle? = Bundle()): NavigationPageFragment {
            val fragment = NavigationPageFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
