package com.torlanix

import com.google.gson.JsonObject
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

/** The home page's calls to the shop's server, answered on the main thread. */
class MainActivityRepo {
    private fun <T> Flowable<T>.onMain(): Flowable<T> = observeOn(AndroidSchedulers.mainThread())

    fun getAppInfo(shopId: Int) = ApiClients.shop().getAppInfo(shopId).onMain()

    fun getVipMemberDisplaySettings() = ApiClients.shop().getVipMemberDisplaySettings(NyConfigV2.getShopId()).onMain()

    fun getPopupAd() = ApiClients.shop().getPopupAd(NyConfigV2.getShopId()).onMain()

    fun getAnnouncements(shopId: Int, appVersionName: String, isLogin: Boolean) =
        ApiClients.shop().getAnnouncements(shopId, appVersionName, isLogin).onMain()

    fun getShopStaticSetting(shopId: Int, group: String, key: String) =
        ApiClients.shop().getShopStaticSetting(shopId, group, key).onMain()

    fun sendLineFrCode(shopId: Int, code: String) =
        ApiClients.shop().sendLineFrCode(shopId, JsonObject().apply { addProperty("Code", code) }).onMain()

    fun getShopStatus(shopId: Int, os: String) = ApiClients.shop().getShopStatus(shopId, os).onMain()

    fun insertEmployeeReferralCode(info: EmployeeReferralCodeInfo, memberCode: String, shopId: Int) =
        ApiClients.shop().insertEmployeeReferralCode(shopId, JsonObject().apply {
            addProperty("EmployeeCode", info.getReferralCode())
            addProperty("MemberCode", memberCode)
        }).onMain()
}
