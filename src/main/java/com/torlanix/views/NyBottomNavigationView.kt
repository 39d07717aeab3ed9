package com.torlanix.views

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import com.payments91app.sdk.wallet.StoredValueIdType
import com.torlanix.NyBottomNavigationViewUtils
import com.torlanix.R
import com.torlanix.data.model.customui.NavigationAction
import com.torlanix.wallet.WalletPageType

/** The app's bottom bar on pages that are not the home page: the shop's home and the member's wallet. */
class NyBottomNavigationView(context: Context) : LinearLayout(context) {
    private var onWalletPageClick: ((WalletPageType) -> Unit)? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.color.dc_bottom_bar_background)
        minimumHeight = resources.getDimensionPixelSize(R.dimen.bottom_navigation_view_height)
        addItem(R.string.fa_home) {
            (context as? Activity)?.let { NyBottomNavigationViewUtils.navigateTo(it, NavigationAction.NavToHome.value) }
        }
        addItem(R.string.wallet) {
            onWalletPageClick?.invoke(WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard))
        }
    }

    private fun addItem(label: Int, onClick: () -> Unit) {
        addView(Button(context).apply {
            setText(label)
            setOnClickListener { onClick() }
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    /** [listener] opens the wallet page the bar's wallet item asks for. */
    fun setOnWalletPageClickListener(listener: (WalletPageType) -> Unit) {
        onWalletPageClick = listener
    }
}
