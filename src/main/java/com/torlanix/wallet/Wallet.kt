package com.torlanix.wallet

import android.app.Activity
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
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

    private var owner: LifecycleOwner? = null

    /** Ties the launcher to the screen of [owner] (a fragment's view): [launch] opens pages only while it is started. */
    fun setup(owner: LifecycleOwner) {
        this.owner = owner
    }

    /** Opens [page] from the screen given to [setup]; a tap that arrives after the screen stopped opens nothing. */
    fun launch(page: WalletPageType) {
        if (owner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) != false) start(page)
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

/** The wallet launcher of a fragment's activity; none while the fragment is not attached to one. */
class WalletFragmentLauncherStore(private val fragment: Fragment) {
    private var walletLauncher: WalletLauncher? = null

    fun getLauncher(): WalletLauncher? =
        walletLauncher ?: (fragment.activity as? ComponentActivity)?.let(::WalletLauncher)?.also { walletLauncher = it }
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
