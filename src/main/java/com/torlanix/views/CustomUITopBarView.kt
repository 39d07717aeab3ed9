package com.torlanix.views

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.payments91app.sdk.wallet.StoredValueIdType
import com.torlanix.R
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.data.model.customui.type.CustomUIScreenType
import com.torlanix.wallet.WalletPageType

/**
 * The top bar of a screen the shop customises ([screenType]): the shop's name and, where the shop has a wallet,
 * a wallet button that opens the member's stored value.
 */
class CustomUITopBarView(context: Context, screenType: CustomUIScreenType) : LinearLayout(context) {
    private var walletItemClickListener: ((WalletPageType) -> Unit)? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        tag = screenType
        addView(TextView(context).apply {
            setText(R.string.app_name)
            setTextColor(CmsColor.getInstance().getActionBarTextColor())
            textSize = 18f
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(Button(context).apply {
            id = R.id.custom_ui_top_bar_wallet
            setText(R.string.custom_ui_top_bar_wallet)
            setOnClickListener {
                walletItemClickListener?.invoke(WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard))
            }
        })
    }

    fun setWalletItemClickListener(listener: (WalletPageType) -> Unit) {
        walletItemClickListener = listener
    }
}
