package com.torlanix

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper.Announcement
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.popupad.PopupAdWrapper
import com.torlanix.referee.RefereeInsertWrapper
import com.torlanix.utils.WidgetAction

/**
 * The home page's start-up popups, shown one at a time. Actions are queued as the start-up requests answer;
 * none is shown before every start-up step is ready, then they come in [MainPageActionType] order, each after
 * the page reports the one before done ([runNextAction]). An action is shown by posting its event.
 */
class MainActivityActionController {

    /** The popups, in the order they are shown. */
    enum class MainPageActionType {
        AppDisable, Announcement, ForceLogout, ForceLogin, Coupon, Ad, EmployeeReferralCode,
        NotificationPermission, ScreenshotDetect, BarcodeDialog,
    }

    data class AnnouncementEvent(val type: Int, val message: String)
    data class ForceLogoutEvent(val message: String)
    data class AdEvent(val ad: PopupAdWrapper)
    data class EmployeeReferralEvent(val wrapper: RefereeInsertWrapper)
    data class WidgetActionEvent(val action: WidgetAction)

    private val pending = sortedSetOf<MainPageActionType>()
    private var running: MainPageActionType? = null

    private var announcementReady = false
    private var employeeReferralReady = false
    private var widgetActionReady = false
    private var forceLoginReady = false
    private var notificationPermissionReady = false
    private var popupAdReady = false
    private var promotionReady = false
    private var shopStatusReady = false
    private var vipMemberSettingsReady = false

    private var announcement: Announcement? = null
    private var forceLogoutMessage = ""
    private var popupAdWrapper: PopupAdWrapper? = null
    private var promotionCheckResult: PromotionCheckResult? = null
    private var refereeInsertWrapper: RefereeInsertWrapper? = null
    private var widgetAction: WidgetAction? = null

    private val appDisable = MutableLiveData<Unit>()
    private val showAnnouncement = MutableLiveData<AnnouncementEvent>()
    private val showForceLogout = MutableLiveData<ForceLogoutEvent>()
    private val showForceLogin = MutableLiveData<Unit>()
    private val showPromotion = MutableLiveData<PromotionCheckResult?>()
    private val showAd = MutableLiveData<AdEvent>()
    private val notificationPermission = MutableLiveData<Unit>()
    private val screenshotDetection = MutableLiveData<Unit>()
    private val employeeReferral = MutableLiveData<EmployeeReferralEvent>()
    private val widgetActionDialog = MutableLiveData<WidgetActionEvent>()

    fun getShowAppDisablePopupEvent(): LiveData<Unit> = appDisable
    fun getShowAnnouncementEvent(): LiveData<AnnouncementEvent> = showAnnouncement
    fun getShowForceLogoutEvent(): LiveData<ForceLogoutEvent> = showForceLogout
    fun getShowForceLoginEvent(): LiveData<Unit> = showForceLogin
    fun getShowPromotionEvent(): LiveData<PromotionCheckResult?> = showPromotion
    fun getShowAdEvent(): LiveData<AdEvent> = showAd
    fun getNotificationPermissionEvent(): LiveData<Unit> = notificationPermission
    fun getScreenshotDetectionPermissionDialogEvent(): LiveData<Unit> = screenshotDetection
    fun getShowEmployeeReferralCodeBindingPopupEvent(): LiveData<EmployeeReferralEvent> = employeeReferral
    fun getWidgetActionDialogEvent(): LiveData<WidgetActionEvent> = widgetActionDialog

    fun setAnnouncementReady(ready: Boolean) { announcementReady = ready }
    fun setEmployeeReferralReady(ready: Boolean) { employeeReferralReady = ready }
    fun setWidgetActionReady(ready: Boolean) { widgetActionReady = ready }
    fun setForceLoginReady(ready: Boolean) { forceLoginReady = ready }
    fun setNotificationPermissionReady(ready: Boolean) { notificationPermissionReady = ready }
    fun setPopupAdReady(ready: Boolean) { popupAdReady = ready }
    fun setPromotionReady(ready: Boolean) { promotionReady = ready }
    fun setShopStatusReady(ready: Boolean) { shopStatusReady = ready }
    fun setVipMemberSettingsReady(ready: Boolean) { vipMemberSettingsReady = ready }

    fun setAnnouncement(announcement: Announcement) { this.announcement = announcement }
    fun setForceLogoutMessage(message: String) { forceLogoutMessage = message }
    fun setPopupAdWrapper(wrapper: PopupAdWrapper) { popupAdWrapper = wrapper }
    fun setPromotionCheckResult(result: PromotionCheckResult) { promotionCheckResult = result }
    fun setRefereeInsertWrapper(wrapper: RefereeInsertWrapper) { refereeInsertWrapper = wrapper }
    fun setWidgetAction(action: WidgetAction) { widgetAction = action }

    fun addAction(type: MainPageActionType) {
        if (type != running) pending += type
    }

    private fun allReady() = announcementReady && employeeReferralReady && widgetActionReady && forceLoginReady &&
        notificationPermissionReady && popupAdReady && promotionReady && shopStatusReady && vipMemberSettingsReady

    /** Shows the first queued action, unless one is on screen or a start-up step is not ready yet. */
    fun tryRunActions() {
        if (running != null || !allReady()) return
        val next = pending.pollFirst() ?: return
        running = next
        when (next) {
            MainPageActionType.AppDisable -> appDisable.value = Unit
            MainPageActionType.Announcement -> announcement?.let { showAnnouncement.value = AnnouncementEvent(it.Type, it.Message.orEmpty()) }
            MainPageActionType.ForceLogout -> showForceLogout.value = ForceLogoutEvent(forceLogoutMessage)
            MainPageActionType.ForceLogin -> showForceLogin.value = Unit
            MainPageActionType.Coupon -> showPromotion.value = promotionCheckResult
            MainPageActionType.Ad -> popupAdWrapper?.let { showAd.value = AdEvent(it) }
            MainPageActionType.EmployeeReferralCode -> refereeInsertWrapper?.let { employeeReferral.value = EmployeeReferralEvent(it) }
            MainPageActionType.NotificationPermission -> notificationPermission.value = Unit
            MainPageActionType.ScreenshotDetect -> screenshotDetection.value = Unit
            MainPageActionType.BarcodeDialog -> widgetAction?.let { widgetActionDialog.value = WidgetActionEvent(it) }
        }
    }

    /** The action on screen is done: shows the next one. */
    fun runNextAction() {
        running = null
        tryRunActions()
    }

    /** Before a later resume asks again: drops the queued actions and the readiness of the per-resume steps. */
    fun reset() {
        pending.clear()
        forceLoginReady = false
        notificationPermissionReady = false
        popupAdReady = false
        promotionReady = false
        shopStatusReady = false
        vipMemberSettingsReady = false
    }
}
