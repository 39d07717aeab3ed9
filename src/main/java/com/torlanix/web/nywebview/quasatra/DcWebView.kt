package com.torlanix.web.nywebview.quasatra

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.payments91app.sdk.wallet.StoredValueIdType
import com.torlanix.nineyiwebview.core.NyWebController
import com.torlanix.web.WebViewCookieProcessor
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletPageType

/** A DC page in a web view, with a wallet button below when the bottom bar is on; [onInit] runs once the web view is ready. */
@Composable
fun DcWebViewContent(
    webController: NyWebController,
    isBottomBarEnable: Boolean,
    walletLauncher: WalletLauncher,
    onInit: () -> Unit,
) {
    Column {
        AndroidView(modifier = Modifier.weight(1f).fillMaxWidth(), factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                webViewClient = WebViewClient()
                webController.attach(this)
                onInit()
            }
        })
        if (isBottomBarEnable) {
            TextButton(onClick = { walletLauncher.start(WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard)) }) {
                Text("Wallet")
            }
        }
    }
}

object DCWebViewUtils {
    /** Loads [url] into the page's web view, with the shop site's cookies. */
    fun launchWebView(activity: Activity, controller: NyWebController, processor: WebViewCookieProcessor, url: String, walletLauncher: WalletLauncher) {
        processor.apply()
        controller.loadUrl(url)
    }
}
