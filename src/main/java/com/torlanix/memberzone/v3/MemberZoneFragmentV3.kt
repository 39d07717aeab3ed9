package com.torlanix.memberzone.v3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonArray
import com.payments91app.sdk.wallet.StoredValueIdType
import com.torlanix.R
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.base.router.args.VerifyPhoneOnlyActivityArgs
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.memberzone.GenerateBarCodeHelper
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.NyBaseRoutes
import com.torlanix.settings.NySetting
import com.torlanix.sidebar.helper.MemberHelper
import com.torlanix.sidebar.newsidebar.SidebarRepo
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.wallet.WalletFragmentLauncherStore
import com.torlanix.wallet.WalletPageType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The member zone, a root page of the home screen, for the logged-in member (its route runs LoginInterceptor): the
 * member's code (opens the member barcode), the wallet's stored value from the membership card where the shop's
 * VIP member settings have both on (shown once the side bar's stored-value shop code, which it opens, is read), and
 * the member's reward points, their entries summed (open the reward points list).
 */
open class MemberZoneFragmentV3 : ActionBarFragment() {
    private val disposables = CompositeDisposable()
    private val walletLauncherStore = WalletFragmentLauncherStore(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(entry(R.id.member_zone_code))
            addView(entry(R.id.member_zone_wallet).apply {
                setText(R.string.member_zone_wallet)
                visibility = View.GONE
            })
            addView(entry(R.id.member_zone_points).apply { setText(R.string.reward_point_title) })
        }

    private fun ViewGroup.entry(id: Int) = TextView(context).apply {
        this.id = id
        textSize = 18f
        setPadding(0, 32, 0, 32)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarTitle(getString(R.string.member_zone_title))
        val memberCode = NySetting(requireContext()).getMemberCode()
        val walletLauncher = walletLauncherStore.getLauncher()?.apply { setup(viewLifecycleOwner) }
        view.findViewById<TextView>(R.id.member_zone_code).apply {
            text = getString(R.string.member_zone_code, memberCode)
            setOnClickListener { showMemberBarcode() }
        }
        val wallet = view.findViewById<TextView>(R.id.member_zone_wallet)
        val points = view.findViewById<TextView>(R.id.member_zone_points)
        points.setOnClickListener { ActivityNavUtils.toRewardPointList(null).navigate(activity) }
        val repo = SidebarRepo()
        disposables.add(repo.getRewardPoints(memberCode)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<JsonArray>() {
                override fun onNext(result: JsonArray) {
                    points.text = getString(R.string.member_zone_points, result.sumOf { it.asJsonObject.get("Points").asInt })
                }
            }))
        disposables.add(repo.getWalletShopCode()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<String>() {
                override fun onNext(code: String) {
                    wallet.visibility = if (NyConfigV2.isMembershipCardEnabled() && NyConfigV2.isStoredValueEnabled()) View.VISIBLE else View.GONE
                    wallet.setOnClickListener { walletLauncher?.launch(WalletPageType.StoredValue(code, StoredValueIdType.MembershipCard)) }
                }
            }))
    }

    /** As the side bar's member barcode: a member still to verify a phone the shop asks for is sent to verify it. */
    private fun showMemberBarcode() {
        val activity = activity ?: return
        if (MemberHelper(activity).getBarCode().isNotEmpty()) {
            GenerateBarCodeHelper().showMemberBarcode(activity)
        } else {
            NyBaseRoutes.verifyPhoneOnlyActivity(NyRouteDestinations, VerifyPhoneOnlyActivityArgs(false)).open(activity)
        }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
