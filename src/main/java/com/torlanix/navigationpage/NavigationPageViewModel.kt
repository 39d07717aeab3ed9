package com.torlanix.navigationpage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.torlanix.base.events.LiveEvent
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.repo.sharedprefs.TorlaNixSharedPrefs
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.data.model.referee.IsHasRefereeInfo
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.settings.NySetting
import com.torlanix.sidebar.models.SideBarInterface
import com.torlanix.sidebar.models.SideBarItem
import com.torlanix.sidebar.newsidebar.SidebarRepo
import com.torlanix.sidebar.newsidebar.SidebarStatus
import com.torlanix.TorlaNixApp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The side bar's state: its rows from the server (one list that expanding and collapsing edit in place, so the
 * adapter holding it sees the change at once), the member's referee, the share link and the one-off events.
 */
class NavigationPageViewModel(
    private val repo: SidebarRepo,
    promotionPrefs: PromotionSharePreferenceHelper,
    private val prefs: TorlaNixSharedPrefs,
    private val generator: MultiLayerSidebarListGenerator,
) : ViewModel() {
    private val loadingState = MutableLiveData<Boolean>()
    private val hasRefereeLocation = MutableLiveData<Boolean>()
    private val refereeInfo = MutableLiveData<IsHasRefereeInfo>()
    private val refreshSideBarEvent = MutableLiveData<LiveEvent<*>>()
    private val loginRequestEvent = MutableLiveData<LiveEvent<*>>()
    private val clearSideBarEvent = MutableLiveData<LiveEvent<*>>()
    private val restoreSideBarEvent = MutableLiveData<LiveEvent<*>>()
    private val shareLink = MutableLiveData<String>()
    private val sideBarList = MutableLiveData<List<SideBarInterface>>()
    private val refereeManBindFromGuid = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()
    private var rows = mutableListOf<SideBarInterface>()
    private var hasRegionSwitchOption = false
    private var hasLocaleSwitchOption = false

    fun getLoadingState(): LiveData<Boolean> = loadingState
    fun getHasRefereeLocation(): LiveData<Boolean> = hasRefereeLocation
    fun getRefereeInfo(): LiveData<IsHasRefereeInfo> = refereeInfo
    fun getRefreshSideBarEvent(): LiveData<LiveEvent<*>> = refreshSideBarEvent
    fun getLoginRequestEvent(): LiveData<LiveEvent<*>> = loginRequestEvent
    fun getClearSideBarEvent(): LiveData<LiveEvent<*>> = clearSideBarEvent
    fun getRestoreSideBarEvent(): LiveData<LiveEvent<*>> = restoreSideBarEvent
    fun getShareLink(): LiveData<String> = shareLink
    fun getSideBarList(): LiveData<List<SideBarInterface>> = sideBarList
    fun getRefereeManBindFromGuid(): LiveData<Boolean> = refereeManBindFromGuid

    /**
     * Loads the rows; then asks the side bar to restore its saved expansion and scroll. The shop's LINE CRM code
     * (LineCrmCode, null when the shop has none) is kept for the LINE row, which stays out without one (it would
     * open nothing).
     */
    fun loadSideBar(hasRegionSwitchOption: Boolean, hasLocaleSwitchOption: Boolean, afterLoad: (() -> Unit)? = null) {
        this.hasRegionSwitchOption = hasRegionSwitchOption
        this.hasLocaleSwitchOption = hasLocaleSwitchOption
        loadingState.value = true
        disposables.add(repo.getSideBar().observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : NySubscriber<JsonObject>() {
            override fun onNext(result: JsonObject) {
                rows = generator.generate(result.getAsJsonArray("Items"), hasRegionSwitchOption, hasLocaleSwitchOption)
                val crmCode = result.get("LineCrmCode")?.takeUnless { it.isJsonNull }?.asString
                prefs.edit().apply { if (crmCode != null) putString(CRM_CODE_KEY, crmCode) else remove(CRM_CODE_KEY) }.apply()
                rows.removeAll { it is SideBarItem && !isShown(it) }
                sideBarList.value = rows
                loadingState.value = false
                restoreSideBarEvent.value = LiveEvent(true)
                afterLoad?.invoke()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                loadingState.value = false
            }
        }))
    }

    private fun isShown(item: SideBarItem) =
        item.navigateName != "sidebaraddLine" || prefs.contains(CRM_CODE_KEY)

    /** The member's referee flags, kept quietly for the referee row (a visitor has none). */
    fun fetchSideBarInfo() {
        if (!LoginStatusHelper.isLogin()) return
        fetchReferee { info ->
            hasRefereeLocation.value = info.data.locationName != null
            refereeManBindFromGuid.value = info.data.isRefereeManBindFromGuid
        }
    }

    /** The referee row's tap: the member's referee, or a login request for a visitor. */
    fun loadRefereeInfo() {
        if (!LoginStatusHelper.isLogin()) {
            loginRequestEvent.value = LiveEvent(true)
            return
        }
        fetchReferee { refereeInfo.value = it }
    }

    private fun fetchReferee(onInfo: (IsHasRefereeInfo) -> Unit) {
        val memberCode = NySetting(TorlaNixApp.getAppContext()).getMemberCode()
        disposables.add(repo.getRefereeInfo(memberCode).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<IsHasRefereeInfo>() {
                override fun onNext(result: IsHasRefereeInfo) = onInfo(result)
            }))
    }

    fun requestShareLink(url: String) {
        disposables.add(repo.createShareLink(url).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<String>() {
                override fun onNext(result: String) {
                    shareLink.value = result
                }
            }))
    }

    /** After a login this side bar asked for: the rows and flags again, since members see other rows. */
    fun reloadAfterLogin(reload: Boolean) {
        if (!reload) return
        clearSideBarEvent.value = LiveEvent(true)
        loadSideBar(hasRegionSwitchOption, hasLocaleSwitchOption)
        fetchSideBarInfo()
    }

    /** Loads the rows again and has every row bound anew. */
    fun refreshSideBar(hasRegionSwitchOption: Boolean, hasLocaleSwitchOption: Boolean) {
        loadSideBar(hasRegionSwitchOption, hasLocaleSwitchOption) { refreshSideBarEvent.value = LiveEvent(true) }
    }

    /** Forgets the saved expansion, selection and scroll and empties the side bar. */
    fun resetSideBar() {
        SidebarStatus.setExpandedPositions(emptyList())
        SidebarStatus.setSelectedPosition(-1)
        SidebarStatus.setFirstVisiblePosition(0)
        SidebarStatus.setScrollOffset(0)
        clearSideBarEvent.value = LiveEvent(true)
    }

    /** Removes the [nextListSize] child rows under [position]. */
    fun collapseItem(position: Int, nextListSize: Int) {
        repeat(nextListSize) { rows.removeAt(position + 1) }
    }

    /** Inserts [nextList] under [position]; [itemViewType] is the parent's row type (children show one level in). */
    fun expandItem(position: Int, nextList: List<SideBarInterface>, itemViewType: Int) {
        rows.addAll(position + 1, nextList)
    }

    override fun onCleared() = disposables.clear()

    private companion object {
        /** Where the side bar's LINE row reads the code. */
        const val CRM_CODE_KEY = "com.torlanix.shop.onlineCRMCode"
    }
}

/** Builds the [NavigationPageViewModel] with its repository, preferences and list generator. */
class NavigationPageViewModelFactory(
    private val repo: SidebarRepo,
    private val promotionPrefs: PromotionSharePreferenceHelper,
    private val prefs: TorlaNixSharedPrefs,
    private val generator: MultiLayerSidebarListGenerator,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        NavigationPageViewModel(repo, promotionPrefs, prefs, generator) as T
}
