/*
 * Runs the shop's main screen. On create it shows one of three things: a web page for a QuasaTra
 * home, a native QuasaTra main page, or a toolbar over ShopMainFragmentV2. The last two then run
 * setupInitProcess. Startup and each resume send asynchronous requests for shop status,
 * announcements, popup ad, promotion, VIP settings and referral binding. Each result marks a
 * readiness flag on MainActivityActionController and may queue an action type. The observers
 * registered in observeActionEvents turn emitted events into dialogs, toasts or wallet launches.
 * Each dialog's close calls runNextAction, so queued prompts appear one after another.
 * SharedPreferences keys record which permission prompts were already shown, so they are not
 * offered twice.
 */
package com.torlanix

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.LaunchedEffect
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModelLazy
import com.quasatra.app.androiduicore.presentation.DCAppViewModel
import com.quasatra.app.androiduicore.presentation.dcViewModels
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.platformevent.actions.app.ShowWalletAction
import com.torlanix.quasatra.ui.DCSkuLauncher
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import com.torlanix.activity.RetrofitActivity
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.announcement.AnnouncementHelper
import com.torlanix.announcement.AnnouncementSharedPreferencesHelper
import com.torlanix.announcement.ForceLogoutHelper
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.backpressed.EnhancedBackPressedCallback
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.base.config.data.LineFrInfo
import com.torlanix.base.helper.CensorHelper
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.helper.PermissionHelperV2
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.menu.EmptyMenuHelper
import com.torlanix.base.menu.IMenuHelper
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.base.repo.sharedprefs.TorlaNixSharedPrefs
import com.torlanix.base.repo.sharedprefs.PopupAdPrefs
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.base.screenshotdetect.OnBtnClickListener
import com.torlanix.base.screenshotdetect.ScreenshotRequestDialog
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.base.utils.DownloadController
import com.torlanix.base.utils.addBackPressedCallback
import com.torlanix.base.utils.datetimeformatter.TimeUtils
import com.torlanix.base.utils.navigator.FragmentNavigator
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.cms.views.membercard.CmsMemberCardViewModel
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper
import com.torlanix.data.bffmodel.mainactivity.AppInfo
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.memberzone.VIPMemberDisplaySettingsData
import com.torlanix.data.model.referee.RefereeRegisterType
import com.torlanix.data.model.shopapp.ShopStaticSettingByGroupNameKeyResponse
import com.torlanix.data.model.shopapp.ShopStatus
import com.torlanix.quasatra.QuasaTraAppProvider
import com.torlanix.quasatra.QuasaTraInitializer
import com.torlanix.quasatra.QuasaTraUtils
import com.torlanix.quasatra.ui.QuasaTraMainPage
import com.torlanix.quasatra.ui.QuasaTraWebPage
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.ecoupon.helper.PromotionChecker
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.ecoupon.helper.ShopHomePresentDialog
import com.torlanix.memberzone.GenerateBarCodeHelper
import com.torlanix.memberzone.v3.MemberZoneFragmentV3
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.navigationPage
import com.torlanix.base.utils.ui.iconStateListDrawable
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.nineyiwebview.core.NyWebController
import com.torlanix.popupad.PopupAd
import com.torlanix.popupad.PopupAdWrapper
import com.torlanix.postnotification.PostNotificationDialog
import com.torlanix.postnotification.PostNotificationMode
import com.torlanix.referee.RefereeInsertWrapper
import com.torlanix.settings.NySetting
import com.torlanix.shopapp.ShopMainFragmentV2
import com.torlanix.sidebar.newsidebar.ResettableSidebarStatus
import com.torlanix.theme.setNyThemeContent
import com.torlanix.trace.pager.TraceListTabFragment
import com.torlanix.utils.CookieHelper
import com.torlanix.utils.DoNothingIntentUrlHandler
import com.torlanix.utils.WidgetAction
import com.torlanix.wallet.WalletIntentUrlHandler
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletLauncherActivityStore
import com.torlanix.wallet.WalletLauncherStore
import com.torlanix.wallet.WalletPageType
import com.torlanix.web.WebViewCookieProcessor
import com.payments91app.sdk.wallet.StoredValueIdType
import com.tbruyelle.rxpermissions2.RxPermissions
import java.lang.ref.WeakReference

/**
 * Implements MainPageActionControlListener, so collaborators can report a finished prompt through
 * onActionFinished and advance the controller's queue.
 */
class MainActivity : RetrofitActivity(), MainPageActionControlListener {
    /**
     * Used only by the last branch of handleBackPressed, which asks the user to confirm before
     * exiting.
     */
    private val backPressHelper: BackPressHelper = BackPressHelper()

    /**
     * Lazy, so AppStatusChecker is built only when the app-disable event actually fires.
     */
    private val appStatusCheckerLazy = lazy {
        AppStatusChecker(this@MainActivity)
    }

    /**
     * The checker's callback passes every result to onPromotionCheckResult. onPause cancels any
     * check still running, and checkPromotionState can start a new one.
     */
    private val promotionCheckerLazy = lazy {
        PromotionChecker(PromotionSharePreferenceHelper(this@MainActivity)) { result: PromotionCheckResult ->
            onPromotionCheckResult(
                result,
            )
        }
    }

    /**
     * Stays true until the end of the first onResume that doesn't redirect to the welcome page. It
     * gates both the controller reset and the force-login branch.
     */
    private var firstResume = true
    private val repo = MainActivityRepo()

    /**
     * The store is bound to this activity. The lazy launcher makes every getWalletLauncher call
     * return the same instance, so the loading listener set in setupInitProcess applies to the
     * other callers as well.
     */
    private val walletLauncherStore: WalletLauncherStore = WalletLauncherActivityStore(this)
    private val walletLauncherLazy = lazy { walletLauncherStore.getLauncher() }
    internal fun getWalletLauncher(): WalletLauncher = walletLauncherLazy.value

    /**
     * Resolved on first access of cmsMemberCardViewModel, which happens when observeActionEvents
     * subscribes to its wallet LiveData.
     */
    private val cmsMemberCardViewModelLazy = ViewModelLazy(
        CmsMemberCardViewModel::class,
        MainActivityViewModelStore(this),
        MainActivityDefaultFactory(this),
        MainActivityViewModelExtras(null, this),
    )
    private val cmsMemberCardViewModel: CmsMemberCardViewModel
        get() = cmsMemberCardViewModelLazy.value

    /**
     * These lateinit fields are assigned at the top of onCreate. Reading any of them before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences
    internal lateinit var actionController: MainActivityActionController
    private lateinit var permissionHelper: PermissionHelperV2
    /**
     * Null until onCreateOptionsMenu runs, so onResume refreshes it through a safe call.
     */
    private var menuHelper: IMenuHelper? = null
    /**
     * Set when the force-login prompt is queued, and cleared when that dialog is dismissed. While
     * true, onResume neither queues the prompt again nor starts a promotion check.
     */
    private var forceLoginShown = false
    /**
     * Created only when the announcements response contains entries. The force-logout helper below
     * is likewise created only when force-logout entries exist.
     */
    private var announcementHelper: AnnouncementHelper? = null
    private var forceLogoutHelper: ForceLogoutHelper? = null

    /**
     * The last popup ad dialog shown. loadPopupAd checks its visibility so it doesn't queue a
     * second ad over a visible one.
     */
    private var popupAd: PopupAd? = null

    private val appStatusChecker: AppStatusChecker
        get() = appStatusCheckerLazy.value

    private val promotionChecker: PromotionChecker
        get() = promotionCheckerLazy.value

    /**
     * The main screen's toolbar is drawn flat, with no elevation.
     */
    override fun getToolbarElevation(): Elevation {
        return Elevation.LevelZero
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is set before QuasaTra availability is known. The fallback path sets it
        // again, and the QuasaTra paths replace it with Compose content.
        setContentView(R.layout.activity_main)

        prefs = TorlaNixSharedPrefs(this)
        actionController = MainActivityActionController()
        permissionHelper = PermissionHelperV2(RxPermissions(this))

        // Init info may be null. In that case isQuasaTraEnable evaluates to false and the fallback
        // path runs.
        val dcInitInfo = QuasaTraAppProvider.getInitInfo()

        val homePageMeta = dcInitInfo?.homePageMeta

        val dcHomePagePath = homePageMeta?.homePagePath

        val isQuasaTraEnable = dcInitInfo?.isAvailable == true

        // Fallback path, taken when QuasaTra is not available or its home path is null or blank.
        if (!isQuasaTraEnable || dcHomePagePath.isNullOrBlank()) {
            DCLogger.log(LogLevel.Debug) {
                "QuasaTra is unavailable cause dcInitInfo = $dcInitInfo"
            }
            // The back callback is registered only on this path.
            addBackPressedCallback(MainActivityOnCreateBackPressed(this))

            setContentView(R.layout.activity_main)

            val activityMainToolbar: Toolbar = findToolbar(R.id.activity_main_toolbar)
            // Zeroing the start insets places the sidebar icon and title flush with the toolbar's
            // start edge. The end inset is kept as it was.
            activityMainToolbar.contentInsetStartWithNavigation = 0
            activityMainToolbar.setContentInsetsRelative(
                0,
                activityMainToolbar.contentInsetEnd,
            )
            setSupportActionBar(activityMainToolbar)
            // the toolbar's menu button opens the side bar
            activityMainToolbar.navigationIcon = iconStateListDrawable(this, R.string.ico_sidebar, CmsColor.getInstance().toolbarIconColor())
            activityMainToolbar.navigationContentDescription = getString(R.string.sidebar_open)
            // The toolbar's navigation button routes to the navigation page.
            activityMainToolbar.setNavigationOnClickListener { NyRouteDestinations.navigationPage().navigate(this) }

            // Passing false makes setupInitProcess add ShopMainFragmentV2 to the content frame on
            // a fresh start.
            setupInitProcess(savedInstanceState, false)
        } else {
            val quasaTraApp = QuasaTraAppProvider.getQuasaTraApp()

            val appVersion = NyConfigV2.getAppVersion()
            // The app version and the shop's forced-web-view list decide whether the home path is
            // served as a web page or as the native QuasaTra page.
            val forceWebViewList = NyConfigV2.getShopAppSettings().getDcForceWebViewList()

            val shouldOpenWebView = QuasaTraUtils.shouldOpenWebView(
                quasaTraApp,
                appVersion,
                dcHomePagePath,
                forceWebViewList,
            )
            if (shouldOpenWebView) {
                // The home path is appended straight after the domain, so it has to start with its
                // own slash.
                val url =
                    "https://${quasaTraApp.appGlobal.domain}$dcHomePagePath"
                val dcWebController = NyWebController()
                val cookieProcessor = WebViewCookieProcessor(this)
                // This branch does not call setupInitProcess. Within this class, the web page
                // therefore runs without the action observers, the startup requests or the intent
                // routing.
                setNyThemeContent {
                    QuasaTraWebPage(
                        dcWebController,
                        this,
                        cookieProcessor,
                        url,
                    )
                }
            } else {

                // When the platform raises ShowWalletAction, the stored-value wallet opens from
                // the membership card with no shop code.
                QuasaTraAppProvider.getQuasaTraApp().platformEventCenter.registerAction(
                    ShowWalletAction { _ ->
                        getWalletLauncher().start(
                            WalletPageType.StoredValue(
                                shopCode = null,
                                storedValueFrom = StoredValueIdType.MembershipCard,
                            ),
                        )
                    },
                )

                // DC product cards add to the cart through the SKU launcher.
                DCSkuLauncher.register(this, dcHomePagePath)

                // The view model is keyed by this activity's hash code, so a recreated activity
                // gets its own instance.
                val quasaTraViewModel: DCAppViewModel = dcViewModels(
                    quasaTraApp,
                    dcHomePagePath,
                    hashCode().toString(),
                )

                setNyThemeContent {
                    QuasaTraMainPage(
                        getWalletLauncher(),
                        quasaTraViewModel,
                    )
                    // Runs once when the composition starts. It records the post-notification
                    // prompt as done, so checkPostNotificationPermission never queues it while the
                    // QuasaTra page is active.
                    LaunchedEffect(Unit) {
                        savePostNotificationPermission()
                    }
                }

                // isQuasaTraEnable is true here, so setupInitProcess skips adding
                // ShopMainFragmentV2 under the Compose content.
                setupInitProcess(savedInstanceState, isQuasaTraEnable)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The main page shows no options menu items. The helper exists only so onResume can
        // refresh it.
        menuHelper = EmptyMenuHelper(menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared sidebar status when this activity is destroyed.
        ResettableSidebarStatus.getInstance().reset()
    }

    override fun onPause() {
        // Cancelled before super.onPause, so a promotion result doesn't arrive while the activity
        // is paused.
        promotionChecker.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // When QuasaTra needs re-initialisation, the task is cleared and the app restarts at the
        // welcome page. None of the checks below run in that case.
        if (QuasaTraAppProvider.isReinitRequired()) {
            val welcomePageIntent = Intent(this, WelcomePageActivity::class.java).apply {
                // clean back stack
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(welcomePageIntent)
        } else {
            QuasaTraInitializer.refresh(this)

            // Every resume after the first resets the controller before the checks below fill it
            // again.
            if (!firstResume) {
                actionController.reset()
            }

            // Check whether the shop app is disabled
            checkShopStatus()

            // The popup ad is fetched again on each resume. loadPopupAd decides from the stored ad
            // state whether to queue it.
            loadPopupAd()
            menuHelper?.refresh()

            // There are three cases. On the first resume, with censoring on and login required,
            // the force-login prompt is queued and promotion is marked ready without a check. If
            // no force-login is pending, the promotion check runs. Otherwise only promotion
            // readiness is set.
            if (firstResume && CensorHelper.getInstance().isCensorEnable() && CensorHelper.getInstance()
                    .isNeedLogin() && !forceLoginShown
            ) {
                forceLoginShown = true
                actionController.setForceLoginReady(true)
                actionController.setPromotionReady(true)
                actionController.addAction(MainActivityActionController.MainPageActionType.ForceLogin)
            } else if (!forceLoginShown) {
                actionController.setForceLoginReady(true)
                checkPromotionState()
            } else {
                actionController.setPromotionReady(true)
            }

            // The notification and VIP-settings checks may queue their own prompts. tryRunActions
            // then attempts to start whatever is already ready.
            checkPostNotificationPermission()
            loadVipMemberSettings()
            actionController.tryRunActions()
            firstResume = false
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Starts a flexible in-app update. This happens only when an update is available or a
     * developer-triggered update is in progress, and the flexible type is allowed. Failures to get
     * update info are ignored.
     */
    private fun checkAppUpdate() {
        appUpdateManager.getAppUpdateInfo()
            .addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.FLEXIBLE,
                                this,
                                108,
                            )
                        } catch (e: IntentSender.SendIntentException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            .addOnFailureListener { }
    }

    /**
     * Records that the notification prompt was handled. checkPostNotificationPermission reads this
     * key to avoid queuing the prompt again.
     */
    private fun savePostNotificationPermission() {
        prefs.edit()
            .putBoolean("com.torlanix.reuqest.post.notification.permission", true)
            .apply()
    }

    /**
     * Collaborators call this when their prompt closes, so the next queued action can run.
     */
    override fun onActionFinished() {
        actionController.runNextAction()
    }

    /**
     * Stores the flag that vipMemberSettings reads back into screenshotPermissionRequested on
     * later loads.
     */
    private fun saveScreenshotPermission() {
        prefs.edit()
            .putBoolean("com.torlanix.reuqest.screenshot.detect.permission", true)
            .apply()
    }

    private fun showShopMainFragment() {
        val shopMainFragment = ShopMainFragmentV2()
        // commitAllowingStateLoss lets the replace happen even after the state has been saved.
        // executePendingTransactions makes the fragment attach right away instead of on a later
        // frame.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, shopMainFragment)
            .commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * The order of checks decides what Back does. A fragment back stack is popped first. Next
     * comes the first fragment implementing BackPressedHandler, which may consume the press. Any
     * other top-level page returns to ShopMainFragmentV2. Only on the shop main, trace list or
     * member zone page does Back ask to exit.
     */
    internal fun handleBackPressed(callback: EnhancedBackPressedCallback) {
        val currentFragment =
            supportFragmentManager.findFragmentById(R.id.content_frame)
        val backStackCount = supportFragmentManager.backStackEntryCount

        // Takes the first BackPressedHandler in the fragment manager's list order. Only that one
        // is asked, even if several fragments implement it.
        val backPressedHandler =
            supportFragmentManager.fragments.stream()
                .filter { fragment -> fragment is BackPressedHandler }
                .map { fragment ->
                    fragment as BackPressedHandler
                }
                .findFirst()

        when {
            backStackCount > 0 -> callback.performDefaultBackPressed()
            // A handler returning false did not consume the press, so the default back behaviour
            // runs.
            backPressedHandler.isPresent -> if (!backPressedHandler.get().onBackPressed()) {
                callback.performDefaultBackPressed()
            }

            currentFragment !is ShopMainFragmentV2 &&
                currentFragment !is TraceListTabFragment &&
                currentFragment !is MemberZoneFragmentV3 -> {
                // For example, pressing Back on a non-top-level page in the content frame with an
                // empty back stack and no handler replaces it with ShopMainFragmentV2 instead of
                // leaving the app.
                val shopMainFragment = ShopMainFragmentV2()
                FragmentNavigator.create().setFragment(shopMainFragment).setContainerId(R.id.content_frame).navigate(this)
            }

            else -> backPressHelper.confirmExit(this) { callback.exit() }
        }
    }

    /**
     * Every prompt the controller can emit is wired here. setupInitProcess calls this before any
     * request is sent, so no event is emitted before its observer exists.
     */
    private fun observeActionEvents() {
        cmsMemberCardViewModel.getCallWalletLiveData().observe(this) { storeShortCode ->
            if (storeShortCode != null) {
                getWalletLauncher().start(
                    WalletPageType.StoredValue(
                        shopCode = storeShortCode,
                        storedValueFrom = StoredValueIdType.MembershipCard,
                    ),
                    isStartFromStandbyScan = true,
                    isStandbyScanEnable = NyConfigV2.isStandbyScanEnable(),
                )
            }
        }

        actionController.getShowAppDisablePopupEvent().observe(this, MainActivityObserver {
            appStatusChecker.showAppDisableDialog()
        })
        // The announcement type code selects the dialog variant in showAnnouncementDialog.
        actionController.getShowAnnouncementEvent().observe(this) { (type, msg) ->
            showAnnouncementDialog(msg, type)
        }
        actionController.getShowForceLogoutEvent().observe(this) { (message) ->
            forceLogoutHelper?.showForceLogoutDialog(message)
        }
        actionController.getShowForceLoginEvent().observe(this, MainActivityObserver {
            showForceLoginDialog()
        })
        actionController.getShowPromotionEvent().observe(this) {
            if (it != null) {
                // A null promotion result is ignored.
                ShopHomePresentDialog(this).show(it)
            }
        }
        // Before showing the ad, its code and show time are stored and the remaining count is
        // decreased. For example, 3 remaining becomes 2. Closing the ad advances the queue.
        actionController.getShowAdEvent().observe(this) { (ad) ->
            val adPrefs = PopupAdPrefs.getInstance(this)
            adPrefs.setLastAdCode(ad.getAdCode())
            adPrefs.setLastShowTime(System.currentTimeMillis())
            val currentTimes = adPrefs.getRemainingTimes() - 1
            adPrefs.setRemainingTimes(currentTimes)
            popupAd = PopupAd.newInstance(ad)
            popupAd?.setDismissListener {
                actionController.runNextAction()
            }
            popupAd?.show(supportFragmentManager, "")
        }
        actionController.getNotificationPermissionEvent().observe(this) {
            // Only the first event per activity instance shows the prompt. The flag and the stored
            // key are both set before the dialog appears.
            if (!postNotificationRequested) {
                postNotificationRequested = true
                savePostNotificationPermission()
                showNotificationPermissionDialog()
            }
        }

        actionController.getScreenshotDetectionPermissionDialogEvent().observe(this) {
            // If the prompt was already requested, the queue is advanced at once, so it doesn't
            // stall on a skipped dialog.
            if (!screenshotPermissionRequested) {
                screenshotPermissionRequested = true
                saveScreenshotPermission()
                showScreenshotDetectionDialog()
            } else {
                actionController.runNextAction()
            }
        }

        actionController.getShowEmployeeReferralCodeBindingPopupEvent().observe(this) { (refereeInsertWrapper) ->
            if (refereeInsertWrapper.isBindingSuccess()) {
                if (refereeInsertWrapper.getRegisterType() == RefereeRegisterType.New) {
                    Toast.makeText(
                        this,
                        getString(
                            R.string.employee_referral_code_binding_success_new_member,
                        ),
                        Toast.LENGTH_LONG,
                    ).show()
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.referee_binding_succeed_title),
                        Toast.LENGTH_LONG,
                    ).show()
                }
                actionController.runNextAction()
            } else {
                DialogUtils.showAlertDialog(
                    this,
                    getString(
                        R.string.employee_referral_code_member_already_bounded,
                        refereeInsertWrapper.getRefereeName(),
                        refereeInsertWrapper.getRefereeCode(),
                    ),
                    { _: DialogInterface ->
                        actionController.runNextAction()
                    },
                    null,
                )
            }
        }

        // Widget shortcuts open the member barcode (not full screen) or the invoice carrier
        // screen.
        actionController.getWidgetActionDialogEvent().observe(this) { (widgetAction) ->
            when (widgetAction) {
                WidgetAction.ShowMemberBarcode -> {
                    val barCodeHelper = GenerateBarCodeHelper()
                    barCodeHelper.setFullScreen(false)
                    barCodeHelper.showMemberBarcode(this)
                }

                WidgetAction.SetInvoiceCarrier -> {
                    val generateBarCodeHelper = GenerateBarCodeHelper()
                    generateBarCodeHelper.showInvoiceCarrier(this, null)
                }
            }
        }
    }

    private fun handleWidgetIntent() {
        // The widget action string must match a WidgetAction constant name exactly. valueOf throws
        // IllegalArgumentException for any other non-empty value. An empty string only marks the
        // widget step ready.
        val extras = intent.extras ?: return
        val action = extras.getString(WelcomePageActivity.WIDGET_ACTION, "")
        if (!action.isNullOrEmpty()) {
            actionController.setWidgetAction(WidgetAction.valueOf(action))
            actionController.addAction(MainActivityActionController.MainPageActionType.BarcodeDialog)
        }
        actionController.setWidgetActionReady(true)
        actionController.tryRunActions()
    }

    private fun clearPromotionPrompt() {
        val helper = PromotionSharePreferenceHelper(this)
        // A pending promotion flag is kept only when the activity was opened from the welcome
        // page. Any other entry clears it.
        if (!isFromWelcomePage() && helper.hasPendingPromotion()) {
            helper.setPendingPromotion(false)
        }
    }

    /**
     * Registers the observers, handles the widget intent, and on a fresh start routes the incoming
     * intent. It then sends the startup requests. Each response sets its readiness flag on the
     * controller and calls tryRunActions.
     */
    private fun setupInitProcess(savedInstanceState: Bundle?, isQuasaTraEnable: Boolean) {
        observeActionEvents()
        handleWidgetIntent()

        // Analytics
        AnalyticsManager.getInstance().trackMainPageOpen()

        // Intent routing, wallet binding and the fragment setup run only on a fresh start, not
        // when the activity is restored from saved state.
        if (savedInstanceState == null) {
            val doNothingUrlHandler = DoNothingIntentUrlHandler()

            val walletUrlHandler = WalletIntentUrlHandler(getWalletLauncher())

            NyBottomNavigationViewUtils.bindWalletLauncher(this, getWalletLauncher())

            // Returns whether the incoming intent was routed to a target. If it was, the employee
            // referral check is skipped below.
            val isIntentHandled = IntentTargetHelperV2(WeakReference(this))
                .navigateToTarget(intent, doNothingUrlHandler, walletUrlHandler)

            // Every wallet launch toggles this activity's loading indicator while the launcher
            // works.
            getWalletLauncher().setLoadingListener { isLoading ->
                if (isLoading) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
            clearPromotionPrompt()
            // When another activity sits below this one in the task, this instance finishes. The
            // return skips all remaining startup requests.
            if (!isTaskRoot) {
                finish()
                return
            }

            if (!isQuasaTraEnable) {
                showShopMainFragment()
            }

            if (isIntentHandled) {
                actionController.setEmployeeReferralReady(true)
                actionController.tryRunActions()
            } else {
                checkEmployeeReferralCode()
            }
        }

        ShoppingCartCountHelper.refreshCount(null)

        val appVersionName = getAppVersionName()

        // Update push notification profile after an app upgrade
        val idManager = IdManager()
        if (idManager.hasGuid()) {
            // The last version for which the push profile was synced; 0 means it was never synced.
            // Take package version 7 as an example. With stored 0, all profiles are switched on
            // and sent. With stored 5, the profiles are sent unchanged. With stored 7, only the
            // version is written back.
            val oldVersion = prefs.getInt("lastUpgradedAppVersion", 0)
            try {
                val packageVersionCode =
                    packageManager.getPackageInfo(this.packageName, 0).versionCode
                val isUpToDate = oldVersion > 0 && oldVersion >= packageVersionCode
                if (isUpToDate) {
                    prefs.edit().putInt("lastUpgradedAppVersion", packageVersionCode).apply()
                } else {
                    val flowable = TorlaNixApiClientV2.getNotifyProfile(idManager.getGuid())
                    addDisposable(
                        flowable.flatMap { returnCode ->
                            if (oldVersion <= 0) {
                                // The first sync switches every push profile on before the update
                                // is sent.
                                for (appPushProfile in returnCode.Data.APPPushProfileList) {
                                    appPushProfile.switchValue = true
                                }
                            }
                            TorlaNixApiClientV2.updateNotifyProfile(returnCode)
                        }
                            .subscribeWith<NySubscriber<ReturnCode>>(object :
                                NySubscriber<ReturnCode>() {
                                // The version is stored only after the update request succeeds, so
                                // a failure retries on the next start.
                                override fun onNext(returnCode: ReturnCode) {
                                    prefs
                                        .edit()
                                        .putInt("lastUpgradedAppVersion", packageVersionCode)
                                        .apply()
                                }
                            }),
                    )
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }

        // Get Announcements
        addDisposable(
            repo.getAnnouncements(NyConfigV2.getShopId(), appVersionName, LoginStatusHelper.isLogin())
                .subscribeWith<NySubscriber<AnnouncementWrapper>>(
                    object : NySubscriber<AnnouncementWrapper>() {
                        override fun onNext(announcementWrapper: AnnouncementWrapper) {
                            // The announcement step is marked ready before the helpers run. They
                            // queue their actions through listener callbacks.
                            actionController.setAnnouncementReady(true)
                            if (announcementWrapper.getAnnouncements().isNotEmpty()) {
                                announcementHelper = AnnouncementHelper(
                                    this@MainActivity,
                                    actionController,
                                    AnnouncementHelper.AnnouncementHelperListener {
                                        if (it) {
                                            actionController.addAction(MainActivityActionController.MainPageActionType.Announcement)
                                        }
                                    },
                                )
                                // The helper starts showing from index 0. Its listener queues the
                                // Announcement action when it reports true.
                                announcementHelper?.show(announcementWrapper.getAnnouncements(), 0)
                            } else {
                                // An empty list clears the stored announcement state.
                                AnnouncementSharedPreferencesHelper(this@MainActivity).clear()
                            }

                            if (announcementWrapper.getForceLogouts().isNotEmpty()) {
                                forceLogoutHelper = ForceLogoutHelper(
                                    this@MainActivity,
                                    ModuleProvider.getInstance().getLoginManager(),
                                    actionController,
                                    ForceLogoutHelper.ForceLogoutHelperListener {
                                        if (it) {
                                            actionController.addAction(MainActivityActionController.MainPageActionType.ForceLogout)
                                        }
                                    },
                                )
                                // The force-logout entries go to the helper, which queues the
                                // ForceLogout action through its listener when it reports true.
                                forceLogoutHelper?.check(announcementWrapper.getForceLogouts())
                            }
                            actionController.tryRunActions()
                        }
                    },
                ),
        )

        // Get Promotion
        addDisposable(
            repo.getShopStaticSetting(NyConfigV2.getShopId(), "AppFirstDownload", "IsDisplay")
                .subscribeWith(object : NySubscriber<ShopStaticSettingByGroupNameKeyResponse>() {
                    override fun onNext(shopStaticSettingByGroupNameKeyResponse: ShopStaticSettingByGroupNameKeyResponse?) {
                        val checkPromotionValue =
                            shopStaticSettingByGroupNameKeyResponse?.getData()?.getValue()
                        // Only the exact string "0" turns the first-download display off. Any
                        // other value, including a missing response or data, turns it on.
                        if (checkPromotionValue == "0") {
                            PromotionSharePreferenceHelper(this@MainActivity).setFirstDownloadDisplay(
                                false,
                            )
                        } else {
                            PromotionSharePreferenceHelper(this@MainActivity).setFirstDownloadDisplay(
                                true,
                            )
                        }
                    }
                }),
        )

        val lineFrInfo = LineFrInfo(this)
        val lineFrCode = lineFrInfo.getLineFrCode()
        // The stored code is cleared before the request is sent, so it is sent at most once
        // whether or not the call succeeds.
        if (lineFrCode.isNotEmpty()) {
            lineFrInfo.clear()
            addDisposable(
                repo.sendLineFrCode(NyConfigV2.getShopId(), lineFrCode)
                    .subscribeWith(MainActivitySetupInitSubscriber()),
            )
        }
    }

    private fun checkShopStatus() {
        // Shop status is requested on every resume. A disabled shop queues the app-disable prompt,
        // which AppStatusChecker shows.
        addDisposable(repo.getShopStatus(NyConfigV2.getShopId(), "Android")
            .subscribeWith(object : NySubscriber<ShopStatus>() {
                override fun onNext(shopStatus: ShopStatus) {
                    actionController.setShopStatusReady(true)
                    if (!shopStatus.IsEnable) {
                        actionController.addAction(MainActivityActionController.MainPageActionType.AppDisable)
                    }
                    actionController.tryRunActions()
                }
            }))
    }

    private fun checkEmployeeReferralCode() {
        val employeeReferralCodeInfo = EmployeeReferralCodeInfo(this)

        // The binding request is sent only for a logged-in member with a stored referral code.
        // Otherwise the step is marked ready immediately.
        if (LoginStatusHelper.isLogin() && employeeReferralCodeInfo.hasReferralCode()) {
            addDisposable(
                repo.insertEmployeeReferralCode(
                    employeeReferralCodeInfo,
                    NySetting(this).getMemberCode(),
                    NyConfigV2.getShopId(),
                )
                    .subscribeWith(object : NySubscriber<RefereeInsertWrapper>() {
                        // A failed request still marks the referral step ready, so the queue isn't
                        // held up.
                        override fun onError(t: Throwable) {
                            actionController.setEmployeeReferralReady(true)
                            actionController.tryRunActions()
                        }

                        override fun onNext(refereeInsertWrapper: RefereeInsertWrapper?) {
                            // The steps below run only for a non-null wrapper.
                            refereeInsertWrapper?.let { wrapper ->

                                if (wrapper.getRefereeName().isNotEmpty() && wrapper.getRefereeCode().isNotEmpty()) {
                                    val nySetting = NySetting(this@MainActivity)
                                    nySetting.setRefereeName(
                                        wrapper.getRefereeName(),
                                    )
                                    nySetting.setRefereeCode(wrapper.getRefereeCode())
                                }

                                actionController.setEmployeeReferralReady(true)
                                actionController.setRefereeInsertWrapper(refereeInsertWrapper)
                                actionController.addAction(MainActivityActionController.MainPageActionType.EmployeeReferralCode)
                                actionController.tryRunActions()
                                // The stored referral code is cleared after the binding result is
                                // queued.
                                employeeReferralCodeInfo.clear()
                            }
                        }
                    }),
            )
        } else {
            actionController.setEmployeeReferralReady(true)
            actionController.tryRunActions()
        }
    }

    private fun showForceUpdateDialog(
        packageName: String,
        isNonGooglePlay: Boolean,
        builder: AlertDialog.Builder,
        downloadController: DownloadController,
    ) {
        // For a force update, the dialog has no negative button, and cancelling it finishes the
        // activity. Non-Google-Play installs download the package directly. Others open the store
        // listing and finish.
        builder.setPositiveButton(R.string.announcement_go_update) { _, _ ->
            if (isNonGooglePlay) {
                downloadController.startDownload()
            } else {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName"),
                )
                startActivity(intent)
                finish()
            }
        }
            .setTitle(R.string.announcement_fore_update_title)
            .setOnCancelListener { finish() }
            .show()
    }

    private fun showOptionalUpdateDialog(
        packageName: String,
        isNonGooglePlay: Boolean,
        builder: AlertDialog.Builder,
        downloadController: DownloadController,
    ) {
        builder.setPositiveButton(R.string.announcement_go_update) { _, _ ->
            if (isNonGooglePlay) {
                downloadController.startDownload()
            } else {
                // The in-app update flow is used only for this app's own package with in-app
                // update enabled. Other packages open the store listing. Choosing the negative
                // button advances the queue.
                if (packageName == NyConfigV2.getAppPackageName() && NyConfigV2.getShopAppSettings().isInAppUpdateEnable()) {
                    checkAppUpdate()
                } else {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName"),
                    )
                    startActivity(intent)
                }
            }
        }
            .setNegativeButton(R.string.ecoupon_dialog_promotion_i_know) { _, _ ->
                actionController.runNextAction()
            }
            .setTitle(R.string.announcement_update_title)
            .show()
    }

    private fun showAnnouncementDialog(msg: String, type: Int) {
        val builder = AlertDialog.Builder(this).setMessage(msg)
        val downloadController = DownloadController(this)
        // Type codes map to dialogs. 101 is a forced update, 103 an optional update, 105 a dialog
        // that closes the app, and 201 a plain notice. Any other code shows nothing. The update
        // types fetch app info first, and on error fall back to the package name and store flag
        // from NyConfigV2.
        when (type) {
            101 ->
                addDisposable(repo.getAppInfo(NyConfigV2.getShopId())
                    .subscribeWith(object : NySubscriber<AppInfo>() {
                        override fun onNext(appInfo: AppInfo) {
                            showForceUpdateDialog(
                                appInfo.getPackageName(),
                                appInfo.isNonGooglePlay(),
                                builder,
                                downloadController,
                            )
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            showForceUpdateDialog(
                                NyConfigV2.getAppPackageName(),
                                NyConfigV2.isNonGooglePlay(),
                                builder,
                                downloadController,
                            )
                        }
                    }))

            103 ->
                addDisposable(repo.getAppInfo(NyConfigV2.getShopId())
                    .subscribeWith(object : NySubscriber<AppInfo>() {
                        override fun onNext(appInfo: AppInfo) {
                            showOptionalUpdateDialog(
                                appInfo.getPackageName(),
                                appInfo.isNonGooglePlay(),
                                builder,
                                downloadController,
                            )
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            showOptionalUpdateDialog(
                                NyConfigV2.getAppPackageName(),
                                NyConfigV2.isNonGooglePlay(),
                                builder,
                                downloadController,
                            )
                        }
                    }))

            105 ->
                builder.setPositiveButton(R.string.ok) { _, _ -> finish() }
                    .setOnCancelListener { finish() }
                    .setTitle(R.string.announcement_closeapp)
                    .show()
            201 ->
                builder.setPositiveButton(R.string.ok) { _, _ -> actionController.runNextAction() }
                    .setTitle(R.string.announcement_announce)
                    .show()
        }
    }

    private fun showForceLoginDialog() {
        // Confirming opens login, and the other button cancels. Dismissing resets the force-login
        // flag and runs the promotion check again, with promotion readiness lowered until it
        // finishes.
        DialogUtils.showLoginDialog(
            this,
            { _: DialogInterface, _: Int ->
                NyRouteDestinations.toLogin().navigate(this)
            },
            { dialog: DialogInterface, _: Int -> dialog.cancel() },
            { _: DialogInterface ->
                forceLoginShown = false
                actionController.setPromotionReady(false)
                checkPromotionState()
            },
        )
    }

    /**
     * Prefers the installed package's versionName. It falls back to the configured app version
     * when the name is null or the package lookup fails.
     */
    private fun getAppVersionName(): String {
        var version = NyConfigV2.getAppVersion()
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            version = packageInfo.versionName ?: version
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return version
    }

    private fun checkPromotionState() {
        // Only members with a member cookie are checked for promotions. Other users get promotion
        // readiness set immediately.
        if (CookieHelper.hasMemberCookie(this)) {
            promotionChecker.check()
        } else {
            actionController.setPromotionReady(true)
            actionController.tryRunActions()
        }
    }

    private fun onPromotionCheckResult(result: PromotionCheckResult) {
        actionController.setPromotionReady(true)

        // Only a real result queues the Coupon action together with its data. NoResult just marks
        // the step ready.
        if (result !is PromotionCheckResult.NoResult) {
            actionController.addAction(MainActivityActionController.MainPageActionType.Coupon)
            actionController.setPromotionCheckResult(result)
        }
        actionController.tryRunActions()
    }

    private fun loadVipMemberSettings() {
        addDisposable(
            repo.getVipMemberDisplaySettings()
                .subscribeWith(object : NySubscriber<VIPMemberDisplaySettingsData>() {
                    // A null response leaves info security disabled and keeps the other wallet
                    // settings unchanged. A non-null response stores its flags and a Gson JSON
                    // copy in NyConfigV2.
                    override fun onNext(data: VIPMemberDisplaySettingsData?) {
                        var isSecurityEnable = false
                        if (data != null) {
                            isSecurityEnable = data.IsInfoSecurityEnable
                            NyConfigV2.setEnableMembershipCard(data.isEnableMembershipCard)
                            NyConfigV2.setEnableStoredValue(data.isEnableStoredValue)
                            NyConfigV2.setWalletSettingData(data.walletSettingData)
                            NyConfigV2.setEnableStampPoint(data.isEnableStampPoint)
                            val dataJson = Gson().toJson(data)
                            NyConfigV2.setVipMemberDisplaySettingsJson(dataJson)
                        }
                        NyConfigV2.setInfoSecurityEnable(isSecurityEnable)
                        if (isSecurityEnable) {
                            setScreenshotPermissionRequested(
                                prefs.getBoolean(
                                    "com.torlanix.reuqest.screenshot.detect.permission",
                                    false,
                                ),
                            )
                            val isScreenshotGranted =
                                permissionHelper.isGranted(
                                    *PermissionHelperV2.getReadMediaImagesPermission(),
                                )
                            // The screenshot prompt is queued only when info security is on, the
                            // prompt was never requested, and media-image permission isn't
                            // granted.
                            if (!isScreenshotPermissionRequested() && !isScreenshotGranted) {
                                actionController.addAction(MainActivityActionController.MainPageActionType.ScreenshotDetect)
                            }
                        }
                        actionController.setVipMemberSettingsReady(true)
                        actionController.tryRunActions()
                    }

                    // A failure still marks the VIP step ready, so the queue can proceed.
                    override fun onError(e: Throwable) {
                        actionController.setVipMemberSettingsReady(true)
                        actionController.tryRunActions()
                    }
                }),
        )
    }

    private fun checkPostNotificationPermission() {
        // The step is always ready, because the check is synchronous. The prompt is queued only
        // when notifications are off and it was never requested.
        actionController.setNotificationPermissionReady(true)
        postNotificationRequested = prefs.getBoolean("com.torlanix.reuqest.post.notification.permission", false)
        val notificationEnable = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (!notificationEnable && !postNotificationRequested) {
            actionController.addAction(MainActivityActionController.MainPageActionType.NotificationPermission)
        }
    }

    /**
     * Decides whether to queue the popup ad. A visible ad blocks a new one. A new ad code, or a
     * last show on a different day, resets the remaining count from the response. Otherwise the ad
     * needs a remaining count above 0. For example, the same code shown today with 0 remaining is
     * not queued.
     */
    private fun loadPopupAd() {
        addDisposable(
            repo.getPopupAd().subscribeWith(object : NySubscriber<PopupAdWrapper>() {
                override fun onNext(popupAdWrapper: PopupAdWrapper) {
                    actionController.setPopupAdReady(true)
                    var status = 0

                    val adPrefs = PopupAdPrefs.getInstance(this@MainActivity)
                    if (popupAd != null && popupAd!!.isVisible) {
                        status = 0
                    } else if (popupAdWrapper.getImageUrl().isNotEmpty()) {
                        if (adPrefs.getLastAdCode() != popupAdWrapper.getAdCode()) {
                            adPrefs.setRemainingTimes(
                                popupAdWrapper.getDisplayTimes(),
                            )
                            status = 1
                        } else if (TimeUtils.isNotToday(adPrefs.getLastShowTime())) {
                            adPrefs.setRemainingTimes(
                                popupAdWrapper.getDisplayTimes(),
                            )
                            status = 1
                        } else if (adPrefs.getRemainingTimes() > 0) {
                            status = 1
                        }
                    }

                    // Design Cloud Home Page Template

                    val dcInitInfo = QuasaTraAppProvider.getInitInfo()

                    val dcAppHomePageMeta = dcInitInfo?.homePageMeta

                    // The ad is never queued when a QuasaTra home page exists, even if the checks
                    // above passed.
                    val isQuasaTraHomePageExist =
                        dcAppHomePageMeta != null && dcAppHomePageMeta.existHomePage

                    if (status != 0 && !isQuasaTraHomePageExist) {
                        actionController.setPopupAdWrapper(popupAdWrapper)
                        actionController.addAction(MainActivityActionController.MainPageActionType.Ad)
                    }
                    actionController.tryRunActions()
                }

                // A failed fetch still marks the ad step ready.
                override fun onError(t: Throwable) {
                    actionController.setPopupAdReady(true)
                    actionController.tryRunActions()
                }
            }),
        )
    }

    private fun isFromWelcomePage(): Boolean {
        // True when the welcome page set this extra on the launching intent.
        return intent.getBooleanExtra(WelcomePageActivity.FROM_WELCOME_PAGE, false)
    }

    private fun showNotificationPermissionDialog() {
        // Runtime notification permission exists only from Android 13 (TIRAMISU). On older
        // versions the prompt is skipped and the queue advances.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val postNotificationDialog = PostNotificationDialog()
            // The dialog can't be cancelled, and confirming it requests the notification runtime
            // permission.
            postNotificationDialog.isCancelable = false
            postNotificationDialog.setMode(PostNotificationMode.REQUEST)
            postNotificationDialog.setOnConfirmListener { requestNotificationPermission() }
            postNotificationDialog.show(supportFragmentManager, "postNotificationDialog")
        } else {
            actionController.runNextAction()
        }
    }

    private fun requestNotificationPermission() {
        permissionHelper.request(
            this,
            MainActivityNotificationPermissionListener(this),
            *PermissionHelperV2.getNotificationRuntimePermission(),
        )
    }

    /**
     * Called by MainActivityNotificationPermissionListener. It re-stores the flag so the prompt
     * stays marked as done.
     */
    internal fun onNotificationPermissionComplete() {
        savePostNotificationPermission()
    }

    /**
     * Loaded from prefs on each notification check, and set when the prompt is shown.
     */
    private var postNotificationRequested = false

    private fun showScreenshotDetectionDialog() {
        val screenshotRequestDialog = ScreenshotRequestDialog()
        // The dialog can't be cancelled. Closing it advances the queue. Declining stores the
        // requested flag, and accepting requests media-image permission.
        screenshotRequestDialog.isCancelable = false
        screenshotRequestDialog.setOnCloseListener {
            actionController.runNextAction()
        }
        screenshotRequestDialog.setOnBtnClickListener(
            object : OnBtnClickListener {
                override fun onPositiveClick() {
                    permissionHelper.request(
                        this@MainActivity,
                        MainActivityScreenshotPermissionListener(this@MainActivity),
                        *PermissionHelperV2.getReadMediaImagesPermission(),
                    )
                }

                override fun onNegativeClick() {
                    saveScreenshotPermission()
                }
            },
        )
        screenshotRequestDialog.show(supportFragmentManager, "screenshotRequestDialog")
    }

    /**
     * Loaded from prefs when VIP settings enable info security, and set when the screenshot prompt
     * is first shown.
     */
    private var screenshotPermissionRequested = false

    fun setScreenshotPermissionRequested(requested: Boolean) {
        screenshotPermissionRequested = requested
    }

    fun isScreenshotPermissionRequested(): Boolean {
        return screenshotPermissionRequested
    }

    /**
     * Called by MainActivityScreenshotPermissionListener once the permission request finishes, so
     * the next queued prompt can run.
     */
    internal fun onScreenshotPermissionComplete() {
        actionController.runNextAction()
    }

    companion object
}
