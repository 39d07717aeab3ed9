package com.torlanix.ecoupon.helper

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.google.gson.JsonObject
import com.torlanix.MainPageActionControlListener
import com.torlanix.R
import com.torlanix.TorlaNixApp
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.settings.NySetting
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** The presents (coupons) the shop gives the member now, or none. */
sealed class PromotionCheckResult {
    object NoResult : PromotionCheckResult()
    class Presents(val titles: List<String>) : PromotionCheckResult()
}

/** The first-download promotion flags: whether the shop shows it, and whether this install has not seen it yet. */
class PromotionSharePreferenceHelper(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.ecoupon.promotion", Context.MODE_PRIVATE)

    fun hasPendingPromotion() = prefs.getBoolean("pendingPromotion", false)
    fun setPendingPromotion(pending: Boolean) = prefs.edit().putBoolean("pendingPromotion", pending).apply()
    fun isFirstDownloadDisplay() = prefs.getBoolean("firstDownloadDisplay", false)
    fun setFirstDownloadDisplay(display: Boolean) = prefs.edit().putBoolean("firstDownloadDisplay", display).apply()

    /** The first-download coupons are offered while the shop shows the first-download promotion. */
    fun isFirstDownloadEnabled() = isFirstDownloadDisplay()
    fun isStoreFirstDownloadCollected() = prefs.getBoolean("storeFirstDownloadCollected", false)
    fun isOnlineFirstDownloadCollected() = prefs.getBoolean("onlineFirstDownloadCollected", false)

    /** Records that this install collected its first-download coupon of [couponType]'s channel (store or online). */
    fun markFirstDownloadCollected(couponType: CouponType?) = prefs.edit()
        .putBoolean(if (couponType == CouponType.Store) "storeFirstDownloadCollected" else "onlineFirstDownloadCollected", true).apply()

    /** Whether the member has shared the promotion (the coupon list then offers its reward). */
    fun isPromotionShared() = prefs.getBoolean("promotionShared", false)
    fun setPromotionState(shared: Boolean) = prefs.edit().putBoolean("promotionShared", shared).apply()
}

/** Asks the server for the member's presents; the first-download present only while it is pending and shown. */
class PromotionChecker(
    private val helper: PromotionSharePreferenceHelper,
    private val onResult: (PromotionCheckResult) -> Unit,
) {
    private var request: Disposable? = null

    fun check() {
        cancel()
        val firstDownload = helper.isFirstDownloadDisplay() && helper.hasPendingPromotion()
        val memberCode = NySetting(TorlaNixApp.getAppContext()).getMemberCode()
        request = ApiClients.shop().getPresents(NyConfigV2.getShopId(), memberCode, firstDownload)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<JsonObject>() {
                override fun onNext(result: JsonObject) {
                    val titles = result.getAsJsonArray("Presents").map { it.asJsonObject.get("Title").asString }
                    if (firstDownload) helper.setPendingPromotion(false)
                    onResult(if (titles.isEmpty()) PromotionCheckResult.NoResult else PromotionCheckResult.Presents(titles))
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    onResult(PromotionCheckResult.NoResult)
                }
            })
    }

    fun cancel() {
        request?.dispose()
    }
}

/** Shows the member's presents on the home page; the page's next popup follows when it closes. */
class ShopHomePresentDialog(private val activity: Activity) {
    fun show(result: PromotionCheckResult) {
        val titles = (result as? PromotionCheckResult.Presents)?.titles.orEmpty()
        AlertDialog.Builder(activity)
            .setTitle(R.string.present_dialog_title)
            .setItems(titles.toTypedArray(), null)
            .setPositiveButton(R.string.ecoupon_dialog_promotion_i_know, null)
            .setOnDismissListener { (activity as? MainPageActionControlListener)?.onActionFinished() }
            .show()
    }
}
