/*
 * Hosts a QuasaTra screen inside the app's drawer activity. onCreate finishes early when no DC app
 * is set up; otherwise it registers the wallet action and SKU launcher, then sets Compose content
 * that hands the view model and a ScaffoldUIProvider to QuasaTra. The provider's slots come from
 * provideAppBar, provideBottomBar and provideFixNavBar. The app bar's share button runs
 * shareScreenData, which toggles a spinner flag held in onCreate's content and passed to
 * LoadingContainer. One lazily created wallet launcher serves both the platform ShowWalletAction
 * and the bottom bar's wallet clicks.
 */
package com.torlanix.quasatra

import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.lifecycleScope
import com.quasatra.app.androiduicore.QuasaTra
import com.quasatra.app.androiduicore.presentation.DCAppViewModel
import com.quasatra.app.androiduicore.presentation.dcViewModels
import com.quasatra.app.androiduicore.presentation.context.IconFontFamily
import com.quasatra.app.androiduicore.presentation.navigation.ScreenInfo
import com.quasatra.app.androiduicore.ui.scaffold.BodyConstraint
import com.quasatra.app.androiduicore.ui.scaffold.ScaffoldUIProvider
import com.quasatra.app.morpheus.platformevent.actions.app.ShowWalletAction
import com.torlanix.quasatra.ui.DCSkuLauncher
import com.torlanix.activity.NyBaseDrawerActivity
import com.torlanix.base.compose.iconFontFamily
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.router.args.QuasaTraActivityArgs
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.iconfont.IconFontConfig
import com.torlanix.module.base.R
import com.torlanix.nineyirouter.routeargs.RouteArgsLazy
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.navigationPage
import com.torlanix.theme.setNyThemeContent
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.views.NyBottomNavigationView
import com.torlanix.wallet.WalletLauncherActivityStore
import com.torlanix.wallet.WalletPageType
import com.torlanix.web.nywebview.quasatra.DCWebViewUtils
import com.torlanix.web.nywebview.quasatra.DcTopAppBar
import com.payments91app.sdk.wallet.StoredValueIdType
import kotlinx.coroutines.launch

class QuasaTraActivity: NyBaseDrawerActivity() {
    /**
     * Arguments are parsed from intent.extras only on the first read of args, so args must not be
     * read before the activity has its intent.
     */
    private val argsLazy = RouteArgsLazy(QuasaTraActivityArgs::class) { intent.extras }
    private val args get() = argsLazy.value

    /**
     * The store is built at construction with this activity; the launcher itself is created on
     * first use, by the wallet action or a bottom-bar click.
     */
    private val walletLauncherStore = WalletLauncherActivityStore(this)
    private val walletLauncher by lazy {
        walletLauncherStore.getLauncher()
    }

    // Resolved through a fresh delegate on every access
    private val viewModel: DCAppViewModel
        get() {
            // Each read builds a dcViewModels delegate from the QuasaTra app and the route's
            // viewModelArgs; the content below reads viewModel twice, once for QuasaTra and once
            // for provideAppBar.
            val viewModel: DCAppViewModel by dcViewModels(QuasaTraAppProvider.getQuasaTraApp(), args.viewModelArgs)
            return viewModel
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened before the launcher set the DC app up (a restored task): nothing to show.
        if (QuasaTraAppProvider.getApp() == null) return finish()
        // The icon font names are read once and combined with iconFontFamily() into the typeface
        // passed to QuasaTra.
        val iconFontNames = IconFontConfig.getIconFontNames(this)
        // The action is registered before the content is set, so ShowWalletAction events raised
        // from the QuasaTra screen reach the wallet launcher.
        registerWalletActivity()
        // The SKU launcher is registered with the route URL taken from this activity's arguments.
        DCSkuLauncher.register(this, args.viewModelArgs.routeUrl)
        setNyThemeContent {
            // The bottom navigation view's height serves both as the body's bottom constraint and,
            // plus 8 dp, as the floating toolbox's offset, so the toolbox sits above the bottom
            // bar.
            val bottomPadding = dimensionResource(R.dimen.bottom_navigation_view_height)
            // The flag survives recomposition; the app bar's share callback sets it to true when
            // sharing starts and false when it ends.
            var showProgressView by remember { mutableStateOf(false) }

            LoadingContainer(showProgressView) {
                QuasaTra(
                    vm = viewModel,
                    scaffoldUIProvider = ScaffoldUIProvider(
                        onAppBar = {
                            provideAppBar(viewModel) { showSpinner ->
                                showProgressView = showSpinner
                            }()
                        },
                        onBottomNavigationBar = {
                            provideBottomBar()()
                        },
                        onFixLocationView = {
                            provideFixNavBar(bottomPadding)()
                        },
                        constraint = BodyConstraint(
                            bottomPadding = bottomPadding,
                        )
                    ),
                    iconTypeface = IconFontFamily.create(iconFontFamily(), iconFontNames),
                    openNavigationInfo = { navInfo ->
                        val uri = navInfo?.uri
                        val navigator = NaviClassifierProvider.getClassifier()?.parse(navInfo?.uri)
                        if (navigator != null) {
                            // A classifier that parses the uri into a navigator navigates itself;
                            // with no classifier, or a null parse, the raw uri goes to
                            // ActivityNavUtils, and it can be null when navInfo is null.
                            navigator.navigate(this@QuasaTraActivity)
                        } else {
                            ActivityNavUtils.navigateToUri(this@QuasaTraActivity, uri)
                        }
                    }
                )
            }
        }
    }

    private fun registerWalletActivity() {
        // Registers on the QuasaTra app's platform event center; each ShowWalletAction opens the
        // stored-value page with a null id and the membership card id type.
        QuasaTraAppProvider.getQuasaTraApp().platformEventCenter.registerAction(
            ShowWalletAction {
                walletLauncher.start(
                    WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard)
                )
            }
        )
    }

    @Composable
    private fun provideAppBar(
        model: DCAppViewModel,
        setShowSpinner: (Boolean) -> Unit
    ): @Composable () -> Unit {
        // observeAsState recomposes this when currentScreenData changes, so the title and share
        // target follow the current screen; before any value arrives the title is empty and share
        // does nothing.
        val screenData = model.currentScreenData.observeAsState().value
        val title = screenData?.title
        return {
            DcTopAppBar(
                title = title ?: "",
                onBack = {
                    onBackPressedDispatcher.onBackPressed()
                },
                onNavigation = {
                    DCWebViewUtils.prepareWebNavigation(this)
                    launchNavigation()
                },
                onShare =
                    {
                        screenData?.let {
                            // setShowSpinner is the callback from onCreate, so sharing toggles
                            // showProgressView for the whole screen.
                            shareScreenData(it, setShowSpinner)
                        }
                    }
            )
        }
    }

    /**
     * The factory creates the view once; each wallet page click forwards the page type chosen by
     * the bottom bar to the shared launcher.
     */
    private fun provideBottomBar(): @Composable () -> Unit = {
        AndroidView(
            factory = { context ->
                NyBottomNavigationView(context).apply {
                    setOnWalletPageClickListener {
                        walletLauncher.start(it)
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        )
    }

    /**
     * The Box fills the body and aligns its child bottom-end, so FloatingToolbox sits in the lower
     * corner above the bottom bar.
     */
    private fun provideFixNavBar(bottomPadding: Dp): @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = bottomPadding + 8.dp),
            contentAlignment = Alignment.BottomEnd
        ) {
            AndroidView(factory = { context ->
                FloatingToolbox(context)
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // QuasaTraInitializer is told of every resume, with this activity passed in.
        QuasaTraInitializer.onActivityResumed(this)
    }

    private fun shareScreenData(data: ScreenInfo, setShowSpinner: (Boolean) -> Unit) {
        setShowSpinner(true)
        // The job runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        this@QuasaTraActivity.lifecycleScope.launch {
            // Any exception from share, cancellation included, is caught and dropped, so the next
            // line still clears the spinner.
            runCatching {
                QuasaTraShareHelper.share(this@QuasaTraActivity, data)
            }
            setShowSpinner(false)
        }
    }

    private fun launchNavigation() {
        // EXCLUDE_FROM_RECENTS keeps the navigation page out of the recents list, and
        // REORDER_TO_FRONT brings an existing instance forward instead of starting another.
        NyRouteDestinations.navigationPage()
            .withInfo { activity { addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) } }
            .navigate(this)
    }
}
