package com.torlanix.module.login.helpers

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.torlanix.IdManager
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.module.login.LoginMainActivityViewModel
import com.torlanix.module.login.config.LoginStatus
import com.torlanix.module.login.manager.LoginMainManager
import io.reactivex.android.schedulers.AndroidSchedulers

/** What follows an accepted code in the login page of [activity] (shop [shopId]). */
class AfterLoginHelper(
    private val activity: FragmentActivity,
    private val shopId: Int,
    private val compositeDisposableHelper: CompositeDisposableHelper,
) {
    /**
     * The member is in: a registration is reported (with the referral it came by), the cart badge shows the
     * member's cart, and the login page's steps hear of the success.
     */
    fun handleLoginStatus(loginStatus: LoginStatus, refereeInfo: RefereeInfo?, fbUuid: String) {
        if (loginStatus == LoginStatus.Register) {
            AnalyticsManager.getInstance().trackLogin("phone_register", refereeInfo?.employeeCode.orEmpty(), LoginMainManager.getInstance().getElapsedTime(), fbUuid)
        }
        compositeDisposableHelper.add(
            ApiClients.shop().getCartCount(shopId, IdManager().getGuid()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : NySubscriber<JsonObject>() {
                    override fun onNext(result: JsonObject) = ShoppingCartCountHelper.setCount(result.get("Count").asInt)
                }),
        )
        ViewModelProvider(activity)[LoginMainActivityViewModel::class.java].setLoginSuccess(true)
    }
}
