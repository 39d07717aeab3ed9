package com.torlanix.sidebar.newsidebar

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.data.model.referee.IsHasRefereeInfo
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The side bar's endpoints. */
interface SidebarApiService {
    @GET("api/shops/{shopId}/sidebar")
    fun getSideBar(@Path("shopId") shopId: Int): Flowable<JsonObject>

    @GET("api/shops/{shopId}/referee-info")
    fun getRefereeInfo(@Path("shopId") shopId: Int, @Query("memberCode") memberCode: String): Flowable<IsHasRefereeInfo>

    @POST("api/shops/{shopId}/share-link")
    fun createShareLink(@Path("shopId") shopId: Int, @Body body: JsonObject): Flowable<JsonObject>

    @GET("api/shops/{shopId}/invite-code")
    fun getInviteCode(@Path("shopId") shopId: Int, @Query("memberCode") memberCode: String): Flowable<JsonObject>

    @GET("api/shops/{shopId}/locations")
    fun getLocations(@Path("shopId") shopId: Int, @Query("mode") mode: String): Flowable<JsonArray>

    @GET("api/shops/{shopId}/reward-points")
    fun getRewardPoints(@Path("shopId") shopId: Int, @Query("memberCode") memberCode: String): Flowable<JsonArray>

    @GET("api/shops/{shopId}/salepages")
    fun getSalePages(@Path("shopId") shopId: Int, @Query("ids") ids: String): Flowable<JsonArray>

    @GET("api/shops/{shopId}/promotions")
    fun getPromotions(@Path("shopId") shopId: Int): Flowable<JsonArray>
}

/** The side bar's data from the shop's server: its rows, the member's referee and the app's share link. */
class SidebarRepo {
    /** On the app's client, which sends the member's login (members see rows that visitors don't). */
    private val service: SidebarApiService by lazy { ApiClients.retrofit().create(SidebarApiService::class.java) }

    /** `{Items: [...], HasRefereeLocation}`; each item has Title, NavigateName, optional Url and Children. */
    fun getSideBar(): Flowable<JsonObject> = service.getSideBar(NyConfigV2.getShopId())

    /**
     * The shop code of the side bar's stored-value row (NavigateName "Wallet" with a ShopCode), the code the side bar
     * opens the wallet with; nothing when the shop has no such row.
     */
    fun getWalletShopCode(): Flowable<String> = getSideBar().concatMapIterable { side ->
        side.getAsJsonArray("Items").map { it.asJsonObject }
            .filter { it.get("NavigateName").asString == "Wallet" && it.get("ShopCode")?.isJsonNull == false }
            .map { it.get("ShopCode").asString }
    }.take(1)

    fun getRefereeInfo(memberCode: String): Flowable<IsHasRefereeInfo> = service.getRefereeInfo(NyConfigV2.getShopId(), memberCode)

    /** The short link that shares [url]. */
    fun createShareLink(url: String): Flowable<String> =
        service.createShareLink(NyConfigV2.getShopId(), JsonObject().apply { addProperty("Url", url) })
            .map { it.get("ShortUrl").asString }

    /** `{InviteCode, Description}`: the code [memberCode] invites friends with. */
    fun getInviteCode(memberCode: String): Flowable<JsonObject> = service.getInviteCode(NyConfigV2.getShopId(), memberCode)

    /** The shop's stores `{Name, City, Address, Phone}`, listed as [mode] says ("Area": by city; else the shop's order). */
    fun getLocations(mode: String): Flowable<JsonArray> = service.getLocations(NyConfigV2.getShopId(), mode)

    /** [memberCode]'s reward-point entries `{Title, Points, Date}`, newest first. */
    fun getRewardPoints(memberCode: String): Flowable<JsonArray> = service.getRewardPoints(NyConfigV2.getShopId(), memberCode)

    /** The sale pages `{Id, Title}` of [ids], in that order (ids the shop no longer sells are left out). */
    fun getSalePages(ids: List<Int>): Flowable<JsonArray> = service.getSalePages(NyConfigV2.getShopId(), ids.joinToString(","))

    /** The shop's running promotions `{PromotionId, Title}` (the promotion module's list). */
    fun getPromotions(): Flowable<JsonArray> = service.getPromotions(NyConfigV2.getShopId())
}
