package com.torlanix.web.nywebview.quasatra

import android.os.Bundle
import com.torlanix.activity.NyBaseActionBarActivity
import com.torlanix.base.router.args.LegacyDcWebArgs
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.nineyiwebview.core.NyWebController
import com.torlanix.theme.setThemeContent
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletLauncherActivityStore
import com.torlanix.web.WebViewCookieProcessor
import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.torlanix.base.firebase.DynamicLinkParameters
import com.torlanix.base.firebase.DynamicLinkUtils
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.quasatra.ui.NativeAppBottomBar
import com.torlanix.quasatra.ui.NativeAppFloatingButton
import com.torlanix.quasatra.ui.NativeAppTopBar
import com.torlanix.nineyiwebview.core.ui.NyComposeWebView
import com.torlanix.share.NyShare
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LegacyDcWebView : NyBaseActionBarActivity() {

    private val webArgs by routeArgs<LegacyDcWebArgs>()
    private val webController = NyWebController()

    private val cookieProcessor: WebViewCookieProcessor by lazy { WebViewCookieProcessor(this) }

    private val walletLauncherStore = WalletLauncherActivityStore(this)
    /**
     * Lazy, so the launcher is first read from the store when the content or login handler needs
     * it, not during construction.
     */
    private val walletLauncher: WalletLauncher by lazy { walletLauncherStore.launcher }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setThemeContent {
            // A missing bottom bar flag counts as disabled. The same webController and
            // walletLauncher go to both the content and the login handler, so web mobile login
            // acts on the page being shown.
            DcWebViewContent(
                webController = webController,
                isBottomBarEnable = webArgs.getIsBottomBarEnable() ?: false,
                walletLauncher = walletLauncher,
                onWebMobileLoginListener = { DCWebViewUtils.handleWebMobileLogin(this@LegacyDcWebView, webController, cookieProcessor, webArgs.getOpenTarget(), walletLauncher) },
                onBack = { onBackPressedDispatcher.onBackPressed() },
                onDropBottomBar = { DCWebViewUtils.dropBottomBar(this@LegacyDcWebView) },
                onClickBottomBarHome = { DCWebViewUtils.navigateToHome(this@LegacyDcWebView) },
            )
        }
    }
}

@Composable
fun DCWebViewContent(
    controller: NyWebController,
    isNativeAppUi: Boolean,
    walletLauncher: WalletLauncher,
    onNavigation: () -> Unit = ::onNavigationClick,
    onRefresh: () -> Unit = ::onRefreshClick,
    onMenu: () -> Unit = ::onMenuClick,
    onMore: () -> Unit = ::onMoreClick,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = {
            if (isNativeAppUi) {
                NativeAppTopBar(walletLauncher)()
            } else {
                // observeAsState yields null until the first title arrives, so the bar shows an
                // empty title meanwhile.
                val title = controller.webViewTitle.observeAsState().value ?: ""
                DcTopAppBar(
                    title = title,
                    onRefreshClick = onRefresh,
                    onMenuClick = {
                        onMenu()
                        onMore()
                    },
                    onMoreClick = {
                        shareWebPage(
                            context = context,
                            scope = scope,
                            url = controller.webViewUrl.value.orEmpty(),
                            title = controller.webViewTitle.value.orEmpty(),
                            onLoadingChange = {}
                        )
                    },
                )
            }
        },
        bottomBar = {
            NativeAppBottomBar(walletLauncher)()
        }
    ) { contentPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    top = contentPadding.calculateTopPadding(),
                    bottom = 56.dp,
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The button is declared before the web view, so in this Box it would draw underneath
            // it; zIndex(1f) raises it above the web view.
            NativeAppFloatingButton(
                modifier = Modifier
                    .zIndex(1f)
                    .padding(bottom = 8.dp)
            )()
            NyComposeWebView(
                controller = controller,
                enableBackHandler = true,
                onBackPressed = onNavigation,
            )
        }
    }
}

/**
 * Navigation 點擊事件
 */
private fun onNavigationClick() {
}

/**
 * Refresh 點擊事件
 */
private fun onRefreshClick() {
}

/**
 * Menu 點擊事件
 */
private fun onMenuClick() {
}

/**
 * More 點擊事件
 */
private fun onMoreClick() {
}

/**
 * 分享網頁功能
 */
fun shareWebPage(
    context: Context,
    scope: CoroutineScope,
    url: String,
    title: String,
    onLoadingChange: (Boolean) -> Unit,
) {
    shareDynamicLink(context, scope, url, title, onLoadingChange)
}

/**
 * 分享Firebase動態連結
 */
private fun shareDynamicLink(
    context: Context,
    scope: CoroutineScope,
    imageUrl: String,
    title: String,
    onLoadingChange: (Boolean) -> Unit,
) {
    // Set before launching so the caller sees loading at once, before the coroutine starts.
    onLoadingChange(true)
    // The coroutine belongs to the composition's scope, so it is cancelled, and the share dropped,
    // if this screen leaves composition first.
    scope.launch {
        try {
            val params = DynamicLinkParameters(imageUrl)
            val shareUrl: String = DynamicLinkUtils.createDynamicLink(params)
            NyShare.Builder()
                .setTitle(title)
                .setUrl(shareUrl)
                .build()
                .share(context)
        } catch (e: Throwable) {
            // Any failure while building the link or sharing is handed to ApiErrorHandler instead
            // of escaping the coroutine.
            ApiErrorHandler.handleError(e)
        } finally {
            // Runs in finally so the loading flag is cleared on success and on any failure alike.
            onLoadingChange(false)
        }
    }
}
