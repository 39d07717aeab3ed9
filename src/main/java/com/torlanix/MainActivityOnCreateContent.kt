/*
 * Composes the activity's main screen from two parts: the DC web view content, wired to the page
 * controller and wallet launcher, and a one-time navigation to the home tab. Its open callback
 * passes the activity, controller, cookie processor and URL through to
 * DCWebViewUtils.launchWebView.
 */
package com.torlanix

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.torlanix.nineyiwebview.core.NyWebController
import com.torlanix.web.WebViewCookieProcessor
import com.torlanix.web.nywebview.quasatra.DCWebViewUtils
import com.torlanix.web.nywebview.quasatra.DcWebViewContent

class MainActivityOnCreateContent(
    private val controller: NyWebController,
    private val activity: MainActivity,
    private val processor: WebViewCookieProcessor,
    private val url: String
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The launcher is read on each composition, and the open callback reads it again when it
        // is invoked rather than reusing this value.
        val launcher = activity.getWalletLauncher()
        DcWebViewContent(
            controller,
            true,
            launcher,
            {
                MainActivityOnCreateContent.openDcWebView(
                    activity = activity,
                    pageController = controller,
                    cookieProcessor = processor,
                    url = url,
                )
            },
        )
        // Because the key is Unit, the effect starts once when this content enters composition and
        // is not relaunched on recomposition.
        LaunchedEffect(Unit, block = MainActivityOnCreateNavigateHome(activity))
    }

    private companion object {
        private fun openDcWebView(
            activity: MainActivity,
            pageController: NyWebController,
            cookieProcessor: WebViewCookieProcessor,
            url: String,
        ) {
            DCWebViewUtils.launchWebView(
                activity,
                pageController,
                cookieProcessor,
                url,
                activity.getWalletLauncher(),
            )
        }
    }
}
