/*
 * Hosts a web screen whose Compose content gets a shared controller, a bottom-bar flag and
 * callbacks that hand login, bottom-bar and home actions to DCWebViewUtils. The file also shares a
 * page: it builds a dynamic link for the URL in a coroutine, shares that link with the title, and
 * reports loading around the work.
 */
package com.torlanix.web.nywebview.quasatra

import android.os.Bundle
import com.torlanix.activity.NyBaseDrawerActivity
import com.torlanix.base.router.args.LegacyDcWebArgs
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.nineyiwebview.core.NyWebController
import com.torlanix.theme.setNyThemeContent
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletLauncherActivityStore
import com.torlanix.web.WebViewCookieProcessor
import android.content.Context
import com.torlanix.base.firebase.DynamicLinkParameters
import com.torlanix.base.firebase.DynamicLinkUtils
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.share.NyShare
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LegacyDcWebView : NyBaseDrawerActivity() {

    private val webArgs by routeArgs<LegacyDcWebArgs>()
    private val webController = NyWebController()

    /**
     * Lazy, so the processor is built only when the mobile-login callback first runs.
     */
    private val cookieProcessor: WebViewCookieProcessor by lazy { WebViewCookieProcessor(this) }

    private val walletLauncherStore = WalletLauncherActivityStore(this)
    /**
     * The store is created with the activity, but the launcher is fetched only on first read, when
     * the content composes.
     */
    private val walletLauncher: WalletLauncher by lazy { walletLauncherStore.getLauncher() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setNyThemeContent {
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
    // Passes every argument through unchanged.
    shareDynamicLink(context, scope, url, title, onLoadingChange)
}

/**
 * 分享Firebase動態連結
 */
private fun shareDynamicLink(
    context: Context,
    scope: CoroutineScope,
    url: String,
    title: String,
    onLoadingChange: (Boolean) -> Unit,
) {
    // Loading is switched on before the coroutine starts, so callers see it at once.
    onLoadingChange(true)
    scope.launch {
        try {
            val params = DynamicLinkParameters(url)
            val shareUrl: String = DynamicLinkUtils.createDynamicLink(params)
            NyShare.Builder()
                .setTitle(title)
                .setLink(shareUrl)
                .build()
                .share(context)
        } catch (e: Throwable) {
            // Any failure, from link creation or from sharing, goes to the shared handler and is
            // not rethrown.
            ApiErrorHandler.handle(e)
        } finally {
            // Runs on success, failure or cancellation, so loading is always switched off.
            onLoadingChange(false)
        }
    }
}
