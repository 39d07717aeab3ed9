package com.torlanix.base.facebook

import android.app.Activity
import com.torlanix.R
import com.torlanix.TorlaNixApp
import com.torlanix.base.api.ApiClients
import com.torlanix.base.facebook.model.FBContainer
import com.torlanix.base.facebook.model.FBLogin
import com.torlanix.utils.ActivityNavUtils
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The Facebook Graph endpoints the fan page reads. */
interface FbGraphService {
    @GET("oauth/access_token?grant_type=client_credentials")
    fun login(@Query("client_id") appId: String, @Query("client_secret") secret: String): Flowable<FBLogin>

    @GET("{pageId}/posts?fields=id,type,status_type,message,link,full_picture,permalink_url,created_time")
    fun posts(@Path("pageId") pageId: String, @Query("access_token") token: String): Flowable<FBContainer>

    @GET("{postId}/attachments")
    fun attachments(@Path("postId") postId: String, @Query("access_token") token: String): Flowable<ResponseBody>
}

/**
 * The fan page's Facebook: the Graph service at R.string.fb_graph_url (empty: the shop server's `graph/`, where the
 * stand-in server answers), and Facebook's pages opened outside the app. Answers arrive on the main thread.
 */
class FbComponent private constructor() {
    private var current: Pair<String, FbGraphService>? = null

    @Synchronized
    private fun graph(): FbGraphService {
        val url = TorlaNixApp.getAppContext().getString(R.string.fb_graph_url).ifEmpty { ApiClients.baseUrl().trimEnd('/') + "/graph/" }
        current?.let { if (it.first == url) return it.second }
        return Retrofit.Builder().baseUrl(url).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build().create(FbGraphService::class.java).also { current = url to it }
    }

    /** Logs the app ([appId], [secret]) in for an app access token. */
    fun login(appId: String, secret: String): Flowable<FBLogin> = graph().login(appId, secret).observeOn(AndroidSchedulers.mainThread())

    /** The posts of the page [pageId], newest first. */
    fun getPosts(pageId: String, token: String): Flowable<FBContainer> = graph().posts(pageId, token).observeOn(AndroidSchedulers.mainThread())

    /** The attachments of the post [postId] as the Graph's JSON (its photos). */
    fun getPhotos(postId: String, token: String): Flowable<String> =
        graph().attachments(postId, token).map { it.string() }.observeOn(AndroidSchedulers.mainThread())

    /** Opens a Facebook page ([url]) in Facebook's app or the browser. */
    fun openUrl(activity: Activity?, url: String?) {
        if (!url.isNullOrEmpty()) ActivityNavUtils.openWebPage(activity, url)
    }

    companion object {
        private val instance = FbComponent()

        @JvmStatic
        fun getInstance() = instance
    }
}
