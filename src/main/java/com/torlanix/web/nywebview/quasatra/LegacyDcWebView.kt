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
