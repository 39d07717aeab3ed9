package com.torlanix.web.nywebview.quasatra

import android.app.Activity
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.os.bundleOf
import com.payments91app.sdk.wallet.StoredValueIdType
import com.torlanix.NyBottomNavigationViewUtils
import com.torlanix.R
import com.torlanix.base.router.args.LegacyDcWebArgs
import com.torlanix.data.model.customui.NavigationAction
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyiwebview.core.NyWebController
import com.torlanix.nineyiwebview.core.ui.NyComposeWebView
import com.torlanix.quasatra.LoadingContainer
import com.torlanix.routeargs.argsgen.navigationPage
import com.torlanix.utils.CookieHelper
import com.torlanix.web.WebViewCookieProcessor
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletPageType

/**
 * A DC page in a web view that pulls to refresh. A page one can leave ([onBack]) has the DC app bar (the page's title,
 * back, the navigation page, share); [isBottomBarEnable] adds the bottom bar: home ([onClickBottomBarHome]), the
 * wallet, and hiding the bar ([onDropBottomBar]). [onWebMobileLoginListener] runs once the web view is ready: it loads
 * the page with the member's login.
 */
@Composable
fun DcWebViewContent(
    webController: NyWebController,
    isBottomBarEnable: Boolean,
    walletLauncher: WalletLauncher,
    onWebMobileLoginListener: () -> Unit,
    onBack: (() -> Unit)? = null,
    onDropBottomBar: (() -> Unit)? = null,
    onClickBottomBarHome: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var bottomBar by remember { mutableStateOf(isBottomBarEnable) }
    var sharing by remember { mutableStateOf(false) }
    LoadingContainer(sharing) {
        Scaffold(
            topBar = {
                if (onBack != null) {
                    val title = webController.webViewTitle.observeAsState().value.orEmpty()
                    DcTopAppBar(
                        title = title,
                        onBack = onBack,
                        onNavigation = {
                            (context as? Activity)?.let { DCWebViewUtils.prepareWebNavigation(it) }
                            NyRouteDestinations.navigationPage().navigate(context)
                        },
                        onShare = { shareWebPage(context, scope, webController.webViewUrl.value.orEmpty(), title) { sharing = it } },
                    )
                }
            },
            bottomBar = {
                if (bottomBar) {
                    Row(Modifier.fillMaxWidth()) {
                        onClickBottomBarHome?.let { TextButton(onClick = it) { Text(stringResource(R.string.fa_home)) } }
                        TextButton(onClick = { walletLauncher.start(WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard)) }) {
                            Text(stringResource(R.string.wallet))
                        }
                        onDropBottomBar?.let { drop ->
                            TextButton(onClick = { bottomBar = false; drop() }) { Text(stringResource(R.string.dc_drop_bottom_bar)) }
                        }
                    }
                }
            },
        ) { padding ->
            NyComposeWebView(webController, Modifier.padding(padding), refreshEnabled = true, onInit = onWebMobileLoginListener)
        }
    }
}

object DCWebViewUtils {
    /** Loads [url] into the page's web view, with the shop site's cookies. */
    fun launchWebView(activity: Activity, controller: NyWebController, processor: WebViewCookieProcessor, url: String, walletLauncher: WalletLauncher) {
        processor.apply()
        controller.loadUrl(url)
    }

    /** Opens [openTarget] in the page's web view with the member's login (the shop site's cookies). */
    fun handleWebMobileLogin(activity: Activity, controller: NyWebController, processor: WebViewCookieProcessor, openTarget: String, walletLauncher: WalletLauncher) =
        launchWebView(activity, controller, processor, openTarget, walletLauncher)

    /** The page dropped its bottom bar: it stays dropped when the screen is made again (e.g. on rotation). */
    fun dropBottomBar(activity: Activity) {
        activity.intent.putExtras(bundleOf(LegacyDcWebArgs.KEY_BOTTOM_BAR to false))
    }

    /** The bottom bar's home: the shop's home page. */
    fun navigateToHome(activity: Activity) = NyBottomNavigationViewUtils.navigateTo(activity, NavigationAction.NavToHome.value)

    /** Before a DC screen opens the navigation page: the web pages it leads to get the visitor's cookies (currency). */
    fun prepareWebNavigation(activity: Activity) = CookieHelper.updateCookies(activity)
}
