/*
 * Declares the shop's endpoints as a Retrofit interface and builds their client on demand.
 * ApiClients.shop resolves the base address on every call, ends it with exactly one slash, and
 * reuses its cached service while that address is unchanged. A new address builds a fresh service
 * from retrofit(), which caches its Retrofit by address in the same way. Both methods lock the
 * same object, so concurrent callers cannot build twice. Every request goes through an OkHttp
 * client carrying the web views' cookies and the session interceptor, and Rx calls subscribe on
 * the io scheduler.
 */
package com.torlanix.base.api

import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.TorlaNixApp
import com.torlanix.base.work.SessionInterceptor
import com.torlanix.base.work.SessionManager
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper
import com.torlanix.data.bffmodel.mainactivity.AppInfo
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.memberzone.VIPMemberDisplaySettingsData
import com.torlanix.data.model.shopapp.ShopStaticSettingByGroupNameKeyResponse
import com.torlanix.data.model.shopapp.ShopStatus
import com.torlanix.popupad.PopupAdWrapper
import com.torlanix.referee.RefereeInsertWrapper
import com.torlanix.settings.QaEnvSettingDialogFragment
import com.torlanix.shopapp.MainTab
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The shop's REST endpoints that the start and the home page call. */
interface ShopApiService {
    /**
     * Every endpoint except getMemberCollectionIds returns a Flowable, which the call adapter
     * built in retrofit() subscribes on the io scheduler.
     */
    @GET("api/shops/{shopId}/app-config")
    fun getAppConfig(@Path("shopId") shopId: Int): Flowable<JsonObject>

    @GET("api/shops/{shopId}/status")
    fun getShopStatus(@Path("shopId") shopId: Int, @Query("os") os: String): Flowable<ShopStatus>

    @GET("api/shops/{shopId}/app-info")
    fun getAppInfo(@Path("shopId") shopId: Int): Flowable<AppInfo>

    @GET("api/shops/{shopId}/announcements")
    fun getAnnouncements(
        @Path("shopId") shopId: Int,
        @Query("appVersion") appVersion: String,
        @Query("isLogin") isLogin: Boolean,
    ): Flowable<AnnouncementWrapper>

    @GET("api/shops/{shopId}/popup-ad")
    fun getPopupAd(@Path("shopId") shopId: Int): Flowable<PopupAdWrapper>

    @GET("api/shops/{shopId}/static-settings")
    fun getShopStaticSetting(
        @Path("shopId") shopId: Int,
        @Query("group") group: String,
        @Query("key") key: String,
    ): Flowable<ShopStaticSettingByGroupNameKeyResponse>

    @POST("api/shops/{shopId}/line-fr")
    fun sendLineFrCode(@Path("shopId") shopId: Int, @Body body: JsonObject): Flowable<ReturnCode>

    @GET("api/shops/{shopId}/vip-member-settings")
    fun getVipMemberDisplaySettings(@Path("shopId") shopId: Int): Flowable<VIPMemberDisplaySettingsData>

    @POST("api/shops/{shopId}/referee")
    fun insertEmployeeReferralCode(@Path("shopId") shopId: Int, @Body body: JsonObject): Flowable<RefereeInsertWrapper>

    /**
     * These notify profile endpoints are not under a shop path, and the profile is looked up by
     * guid alone.
     */
    @GET("api/notify/profile")
    fun getNotifyProfile(@Query("guid") guid: String): Flowable<NotifyProfileReturnCode>

    @POST("api/notify/profile")
    fun updateNotifyProfile(@Body profile: NotifyProfileReturnCode): Flowable<ReturnCode>

    @GET("api/shops/{shopId}/main-tabs")
    fun getMainTabs(@Path("shopId") shopId: Int): Flowable<List<MainTab>>

    @GET("api/shops/{shopId}/main-tabs/{tabId}/items")
    fun getMainTabItems(@Path("shopId") shopId: Int, @Path("tabId") tabId: Int): Flowable<List<String>>

    @GET("api/shops/{shopId}/cart/count")
    fun getCartCount(@Path("shopId") shopId: Int, @Query("guid") guid: String): Flowable<JsonObject>

    /**
     * The only suspend endpoint returns the list directly, so a failed call throws in the caller's
     * coroutine instead of emitting an error.
     */
    @GET("api/shops/{shopId}/member-collections")
    suspend fun getMemberCollectionIds(@Path("shopId") shopId: Int, @Query("memberCode") memberCode: String): List<String>

    @GET("api/shops/{shopId}/presents")
    fun getPresents(
        @Path("shopId") shopId: Int,
        @Query("memberCode") memberCode: String,
        @Query("firstDownload") firstDownload: Boolean,
    ): Flowable<JsonObject>
}

/**
 * Builds the Retrofit client of the shop's server. The address is the system property `torlanix.api.baseUrl`
 * when set (tests and the start command point it at the stand-in server), else R.string.api_base_url.
 */
object ApiClients {
    /**
     * The service paired with the normalized address it was built for; it stays null until the
     * first shop call.
     */
    private var current: Pair<String, ShopApiService>? = null
    /**
     * The Retrofit cache, keyed the same way, so shop and retrofit agree on when to rebuild.
     */
    private var retrofit: Pair<String, Retrofit>? = null

    /** Watches every response for an ended member session (see [SessionInterceptor]). */
    val sessionManager by lazy { SessionManager(TorlaNixApp.getAppContext()) }

    /**
     * The system property wins, then the address from the QA settings dialog, then the resource
     * string.
     */
    fun baseUrl(): String =
        System.getProperty("torlanix.api.baseUrl") ?: QaEnvSettingDialogFragment.qaBaseUrl(TorlaNixApp.getAppContext()) ?: TorlaNixApp.getAppContext().getString(R.string.api_base_url)

    /** The client for the current address (rebuilt when the address changes). */
    @Synchronized
    fun shop(): ShopApiService {
        val url = baseUrl().trimEnd('/') + "/"
        // The same address returns the cached service from inside let, skipping the rebuild below.
        current?.let { if (it.first == url) return it.second }
        // retrofit() checks the address itself, so this reuses its Retrofit when that already
        // matches and builds one otherwise.
        val service = retrofit().create(ShopApiService::class.java)
        current = url to service
        return service
    }

    /**
     * The Retrofit of the current address, on one OkHttp client that sends the shop site's cookies (the member's
     * login, shared with the web views) and passes every response through the [sessionManager].
     */
    @Synchronized
    fun retrofit(): Retrofit {
        val url = baseUrl().trimEnd('/') + "/"
        retrofit?.let { if (it.first == url) return it.second }
        // A new OkHttp client is made for each address change, so the cookie jar and interceptor
        // are set once per address and not per call.
        val client = OkHttpClient.Builder()
            .cookieJar(WebViewCookieJar())
            .addInterceptor(SessionInterceptor(sessionManager))
            .build()
        val built = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
        // The old Retrofit is simply replaced; services built on it keep working for whoever still
        // holds them.
        retrofit = url to built
        return built
    }
}
