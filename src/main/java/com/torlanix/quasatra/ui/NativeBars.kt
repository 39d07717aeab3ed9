package com.torlanix.quasatra.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.payments91app.sdk.wallet.StoredValueIdType
import com.torlanix.R
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletPageType

/** What shows while the DC page has nothing to show: a spinner. */
@Composable
fun NativeAppContent(walletLauncher: WalletLauncher) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** The app bar over DC pages: the shop's name and the wallet. */
@Composable
fun TopBar(walletLauncher: WalletLauncher) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.app_name), Modifier.weight(1f))
        TextButton(onClick = { walletLauncher.start(WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard)) }) {
            Text(stringResource(R.string.wallet))
        }
    }
}

/** The bottom bar under DC pages: back to the shop's home. */
@Composable
fun BottomBar(modifier: Modifier) {
    val context = LocalContext.current
    Row(modifier.fillMaxWidth()) {
        TextButton(onClick = { (context as? android.app.Activity)?.let { com.torlanix.NyBottomNavigationViewUtils.navigateTo(it, com.torlanix.data.model.customui.NavigationAction.NavToHome.value) } }) {
            Text(stringResource(R.string.fa_home))
        }
    }
}
