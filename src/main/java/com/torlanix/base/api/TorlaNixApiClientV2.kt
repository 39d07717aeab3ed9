/*
 * Forwards the notification-profile calls to ApiClients.shop() and delivers their results on the
 * Android main thread.
 */
package com.torlanix.base.api

import com.torlanix.data.model.apiresponse.ReturnCode
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

/** The push-notification profile calls, answered on the main thread. */
object TorlaNixApiClientV2 {
    /**
     * observeOn moves only the emissions to the main thread; it does not change where the request
     * runs.
     */
    fun getNotifyProfile(guid: String): Flowable<NotifyProfileReturnCode> =
        ApiClients.shop().getNotifyProfile(guid).observeOn(AndroidSchedulers.mainThread())

    fun updateNotifyProfile(profile: NotifyProfileReturnCode): Flowable<ReturnCode> =
        ApiClients.shop().updateNotifyProfile(profile).observeOn(AndroidSchedulers.mainThread())
}
