package com.torlanix.settings

import com.google.gson.JsonObject
import com.torlanix.IdManager
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.settings.models.ISettingItem
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The settings' endpoints of the shop's API. */
interface SettingsApiService {
    @POST("api/shops/{shopId}/members/sms-promotion")
    fun agreeSmsPromotion(@Path("shopId") shopId: Int, @Body body: JsonObject): Flowable<ReturnCode>
}

/** The settings' data: the list, the member's SMS promotion consent and the logout. */
class SettingsRepository(
    private val config: SettingsConfig,
    private val dataManager: SettingsDataManager,
    private val disposables: CompositeDisposableHelper,
) {
    fun getItems(): List<ISettingItem> = dataManager.buildItems()

    /** Tells the server the member agrees to SMS promotions; [onAnswer] gets the server's message (null on failure). */
    fun agreeSmsPromotion(onAnswer: (String?) -> Unit) {
        val body = JsonObject().apply { addProperty("Guid", IdManager().getGuid()) }
        disposables.add(
            ApiClients.retrofit().create(SettingsApiService::class.java).agreeSmsPromotion(NyConfigV2.getShopId(), body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : NySubscriber<ReturnCode>() {
                    override fun onNext(result: ReturnCode) = onAnswer(result.Message)

                    override fun onError(e: Throwable) = onAnswer(null)
                })
        )
    }

    /** Logs the member out on this device and ends the session on the server. */
    fun logout() = ModuleProvider.getInstance().getLoginManager().logout(config.context)

    fun dispose() = disposables.clear()
}
