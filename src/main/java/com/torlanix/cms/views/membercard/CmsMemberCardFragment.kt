package com.torlanix.cms.views.membercard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.torlanix.R
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.settings.NySetting
import com.torlanix.sidebar.newsidebar.SidebarRepo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The home page's member card: the logged-in member's code and the stored-value entry. A tap asks the activity
 * (CmsMemberCardViewModel.callWallet) to open the wallet of the shop's store, by the code the side bar's
 * stored-value row opens it with. Shown while the remote config's homePageMemberCardModuleEnabled is on, a member
 * is logged in and that code has been read.
 */
class CmsMemberCardFragment : Fragment() {
    private val viewModel: CmsMemberCardViewModel by activityViewModels()
    private val disposables = CompositeDisposable()
    private var storeShortCode: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 32, 48, 32)
            setBackgroundColor(0xFFF3F3F3.toInt())
            visibility = View.GONE
            addView(TextView(context).apply { id = R.id.cms_member_card_code; textSize = 18f })
            addView(TextView(context).apply { setText(R.string.cms_member_card_stored_value) })
            setOnClickListener { storeShortCode?.let(viewModel::callWallet) }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        disposables.add(SidebarRepo().getWalletShopCode()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<String>() {
                override fun onNext(code: String) {
                    storeShortCode = code
                    showCard()
                }
            }))
    }

    /** Checked again on each resume: the member may have logged in or out meanwhile. */
    override fun onResume() {
        super.onResume()
        showCard()
    }

    private fun showCard() {
        val view = view ?: return
        val shown = NyConfigV2.isHomePageMemberCardModuleEnabled() && LoginStatusHelper.isLogin() && storeShortCode != null
        view.visibility = if (shown) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.cms_member_card_code).text =
            getString(R.string.cms_member_card_code, NySetting(requireContext()).getMemberCode())
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
