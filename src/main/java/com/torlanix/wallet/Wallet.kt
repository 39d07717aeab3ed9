package com.torlanix.wallet

import android.app.Activity
import android.net.Uri
import androidx.activity.ComponentActivity
import com.payments91app.sdk.wallet.StoredValueIdType
import com.payments91app.sdk.wallet.Wallet
import com.torlanix.utils.IntentUrlHandler

/** A page of the payments wallet. */
sealed class WalletPageType {
    /** The stored-value page of a shop ([shopCode]; null: the member's default). */
    class StoredValue(val shopCode: String?, val storedValueFrom: StoredValueIdType) : WalletPageType()
}

/** Opens wallet pages for one activity, showing its loading state while the wallet starts. */
class WalletLauncher(private val activity: ComponentActivity) {
    companion object {
        /** Whether the shop uses the wallet (its stored value). */
        @JvmStatic
        fun isEnabled(): Boolean = com.torlanix.base.config.NyConfigV2.isStoredValueEnabled()
    }

    private var loadingListener: ((Boolean) -> Unit)? = null

    fun setLoadingListener(listener: (Boolean) -> Unit) {
        loadingListener = listener
    }

    /** Opens [page]; callable from any thread (DC platform actions run off the main thread). */
    fun start(page: WalletPageType, isStartFromStandbyScan: Boolean = false, isStandbyScanEnable: Boolean = false) = activity.runOnUiThread {
        loadingListener?.invoke(true)
        when (page) {
            is WalletPageType.StoredValue ->
                Wallet.openStoredValue(activity, page.shopCode, page.storedValueFrom, isStartFromStandbyScan && isStandbyScanEnable)
        }
        loadingListener?.invoke(false)
    }
}

/** Gives a page its wallet launcher. */
interface WalletLauncherStore {
    fun getLauncher(): WalletLauncher
}

class WalletLauncherActivityStore(private val activity: ComponentActivity) : WalletLauncherStore {
    private val walletLauncher by lazy { WalletLauncher(activity) }

    override fun getLauncher(): WalletLauncher = walletLauncher
}

/** Takes wallet links (path /wallet, optional shopCode) and opens the stored-value page. */
class WalletIntentUrlHandler(private val launcher: WalletLauncher) : IntentUrlHandler {
    override fun handle(activity: Activity, uri: Uri): Boolean {
        if (uri.path?.trimEnd('/') != "/wallet") return false
        launcher.start(WalletPageType.StoredValue(uri.getQueryParameter("shopCode"), StoredValueIdType.MembershipCard))
        return true
    }
}
