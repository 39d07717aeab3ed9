package com.torlanix.base.helper

import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.torlanix.IdManager
import com.torlanix.TorlaNixApp
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.repo.NyRepo
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.utils.CookieHelper
import io.reactivex.android.schedulers.AndroidSchedulers

/** The shop's censor settings: whether the shop asks visitors to log in before browsing. */
class CensorHelper private constructor() {
    private var enable = false
    private var needLogin = false

    fun setup(censor: JsonObject?) {
        enable = censor?.get("IsEnable")?.asBoolean ?: false
        needLogin = censor?.get("IsNeedLogin")?.asBoolean ?: false
    }

    fun isCensorEnable() = enable

    fun isNeedLogin() = needLogin

    /** Whether pictures are blurred: the shop censors without asking for a login, and the visitor's consent has expired. */
    fun isNeedToBlur(): Boolean = enable && !needLogin && System.currentTimeMillis() > NyRepo.getInstance().getCensorExpireTime()

    companion object {
        private val instance = CensorHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}

object LoginStatusHelper {
    /** A member is logged in while the member cookie is set. */
    fun isLogin(): Boolean = CookieHelper.hasMemberCookie(TorlaNixApp.getAppContext())
}

/** Runtime permissions through RxPermissions, reported to a [PermissionResultCompleteListener]. */
class PermissionHelperV2(private val rxPermissions: RxPermissions) {

    interface PermissionResultCompleteListener {
        fun onPermissionResult(result: Permission)
        fun onPermissionRationale(requestAgainInvokable: () -> Unit)
        fun onPermissionGranted()
        fun onPermissionCancelled()
        fun onPermissionDenied(requestAgainInvokable: () -> Unit)
        fun onComplete()
    }

    /** Asks for [permissions]; each answer goes to [listener], then onComplete. */
    fun request(activity: Activity, listener: PermissionResultCompleteListener, vararg permissions: String) {
        rxPermissions.requestEach(*permissions).subscribe({ permission ->
            listener.onPermissionResult(permission)
            val again = { request(activity, listener, *permissions) }
            when {
                permission.granted -> listener.onPermissionGranted()
                permission.shouldShowRequestPermissionRationale -> listener.onPermissionRationale(again)
                else -> listener.onPermissionDenied(again)
            }
        }, { listener.onPermissionCancelled() }, { listener.onComplete() })
    }

    /** The answers a [requestPermissions] caller takes. */
    interface PermissionResultListener {
        fun onGranted(permission: Permission)
        fun onDenied(requestAgainInvokable: () -> Unit)
        fun onCancelled()
        fun onDeniedForever()
        fun onShowRationale(requestAgainInvokable: () -> Unit)
    }

    /** Asks for [permissions]; denied without a rationale to show means denied for good. */
    fun requestPermissions(activity: Activity, listener: PermissionResultListener, vararg permissions: String) {
        request(activity, object : PermissionResultCompleteListener {
            private var last: Permission? = null
            override fun onPermissionResult(result: Permission) { last = result }
            override fun onPermissionRationale(requestAgainInvokable: () -> Unit) = listener.onShowRationale(requestAgainInvokable)
            override fun onPermissionGranted() = listener.onGranted(last!!)
            override fun onPermissionCancelled() = listener.onCancelled()
            override fun onPermissionDenied(requestAgainInvokable: () -> Unit) = listener.onDeniedForever()
            override fun onComplete() = Unit
        }, *permissions)
    }

    fun isGranted(vararg permissions: String): Boolean = permissions.all { rxPermissions.isGranted(it) }

    companion object {
        @JvmStatic
        fun getReadMediaImagesPermission(): Array<String> =
            if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

        @JvmStatic
        fun getForegroundLocationPermission(): Array<String> =
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        @JvmStatic
        fun getNotificationRuntimePermission(): Array<String> =
            if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else emptyArray()
    }
}

/** The number of items in this device's cart, as the server counts it. */
object ShoppingCartCountHelper {
    private val count = MutableLiveData(0)

    /** The last count (the cart badge watches it). */
    val cartCount: LiveData<Int> get() = count

    /** Shows [total] items (null: none, the cart was emptied by an order). */
    fun setCount(total: Int?) {
        count.value = total ?: 0
    }

    /** Asks the server for the count; [onCount] gets it too. */
    fun refreshCount(onCount: ((Int) -> Unit)?) {
        ApiClients.shop().getCartCount(NyConfigV2.getShopId(), IdManager().getGuid())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<JsonObject>() {
                override fun onNext(result: JsonObject) {
                    val total = result.get("Count").asInt
                    count.value = total
                    onCount?.invoke(total)
                }
            })
    }
}
