/*
 * Loads the main coupon list, narrows it to what the current member can still collect, and
 * collects one coupon on request. fetchCouponList pages through every coupon and caches the raw
 * list. For a logged-in member it then drops coupons already held or transferred, and checks
 * availability, member tier and member collection for each remaining coupon in parallel on the IO
 * dispatcher before CouponListParser shapes the result. Failures in those later steps are gathered
 * into an ErrorCollector and returned beside a partial list, while errors from the first paged
 * fetch propagate to the caller. generalCollectCoupon reads the cached raw list, so it needs a
 * prior fetchCouponList to know a coupon's act type, type and duration.
 */
package com.torlanix.module.coupon.uiv2.main.list

import android.content.Context
import com.torlanix.IdManager
import com.torlanix.base.api.CouponApiClient
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.locale.LocaleConfig
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.utils.PagingFetcher
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.base.utils.errorcode.withDisplayCodeException
import com.torlanix.base.utils.locale.LocaleUtils
import com.torlanix.data.ReturnCodeType
import com.torlanix.data.model.ecoupon.v2.Coupon
import com.torlanix.data.model.ecoupon.v2.CouponActType
import com.torlanix.data.model.ecoupon.v2.CouponChannel
import com.torlanix.data.model.ecoupon.v2.CouponDurationType
import com.torlanix.data.model.ecoupon.v2.CouponSort
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.data.model.ecoupon.v2.MemberCoupon
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.module.coupon.uiv2.main.CouponMainErrorCodeFactory
import com.torlanix.module.coupon.uiv2.main.CouponV2Exception
import com.torlanix.module.coupon.uiv2.main.filter.CouponFilterFetcher
import com.torlanix.module.coupon.uiv2.main.filter.data.CouponFilterOption
import com.torlanix.module.coupon.uiv2.main.filter.data.SelectedCouponFilter
import com.torlanix.module.coupon.uiv2.main.list.data.CollectingCouponApiEntity
import com.torlanix.module.coupon.uiv2.main.list.data.CollectingStatus
import com.torlanix.module.coupon.uiv2.main.list.data.CouponListApiEntity
import com.torlanix.module.coupon.uiv2.main.list.data.CouponListParser
import com.torlanix.module.coupon.uiv2.util.CouponAnalyticsManager
import com.torlanix.module.coupon.uiv2.util.errorhandler.ErrorCollector
import com.torlanix.module.coupon.uiv2.util.errorhandler.FailableResult
import com.torlanix.retrofit.bodyOrThrow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Holds the last fetched coupons and entities per instance; findCouponById, findCouponListEntity
 * and generalCollectCoupon see nothing until fetchCouponList has completed at least once.
 */
class CouponListRepo(private val context: Context) {

    /**
     * The per-coupon checks in fetchCouponList are started as async coroutines in this scope, so
     * they run concurrently on the IO dispatcher and are awaited together with awaitAll.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * Shared by both paged fetches; each request asks for at most 50 rows, with pageStart and
     * pageSize taken from the pageInfo it hands to the lambda.
     */
    private val pagingFetcher = PagingFetcher(pageSize = 50)

    private val errorCodeFactory = CouponMainErrorCodeFactory()

    /**
     * Raw coupons from the latest fetch, before any filtering, so findCouponById also finds
     * coupons that are hidden from the displayed list.
     */
    private val coupons = mutableListOf<Coupon>()

    /**
     * Parsed entities from the latest fetchCouponList, replaced as a whole on each successful run.
     */
    private val couponListEntities = mutableListOf<CouponListApiEntity>()

    val webApiClient: WebApiClient = WebApiClient

    val couponApiClient: CouponApiClient = CouponApiClient

    private val idManager = IdManager()

    val config: NyConfigV2 = NyConfigV2

    private val promotionSharePreferenceHelper = PromotionSharePreferenceHelper(context)

    private val couponTaskSharedPref = CouponTaskSharedPref(context)

    val listParser = CouponListParser(context)

    private val analyticsManager = CouponAnalyticsManager(context)

    private val memberCollectionRepo = MemberCollectionRepo()

    /**
     * Null until getMemberTierId completes a logged-in lookup without an error.
     */
    private var cachedMemberTierId: Long? = null

    fun isLoggedIn(): Boolean {
        return LoginStatusHelper.isLogin()
    }

    fun isPromotionShared(): Boolean {
        return promotionSharePreferenceHelper.isPromotionShared()
    }

    fun resetPromotionState() {
        promotionSharePreferenceHelper.setPromotionState(false)
    }

    fun trackCouponFilter(couponFilterOption: CouponFilterOption) {
        analyticsManager.trackFilterOption(couponFilterOption)
    }

    fun removeCouponTask(couponId: Long) {
        couponTaskSharedPref.removeTask(couponId)
    }

    fun isLocaleNotSupported(): Boolean {
        return !LocaleUtils.isLocaleSupported(LocaleConfig(context))
    }

    /**
     * True only when first download is enabled and the flag for this coupon's side is still
     * uncollected: Store checks the store flag, any other type (including null) checks the online
     * flag. Example: Online coupon with the store flag collected and online not yet collected
     * gives true; Store coupon with the store flag collected gives false.
     */
    fun canCollectCouponType(couponType: CouponType?): Boolean {
        return promotionSharePreferenceHelper.isFirstDownloadEnabled() &&
                (couponType != CouponType.Store || !promotionSharePreferenceHelper.isStoreFirstDownloadCollected()) &&
                (couponType == CouponType.Store || !promotionSharePreferenceHelper.isOnlineFirstDownloadCollected())
    }

    suspend fun getCouponTaskCount(): Long {
        return couponTaskSharedPref.getTaskCount()
    }

    fun clearCouponTasks() {
        couponTaskSharedPref.clearTasks()
    }

    /**
     * Builds the displayed list in order: paged fetch, cache, drop held coupons, drop transferred
     * coupons, then per-coupon checks. Errors from every step after the first are returned in the
     * FailableResult rather than thrown.
     */
    suspend fun fetchCouponList(selectedCouponFilter: SelectedCouponFilter): FailableResult<List<CouponListApiEntity>> {
        val errorCollector = ErrorCollector()

        // Not wrapped in try, so a CouponV2Exception or network error here ends the call and
        // leaves both caches unchanged.
        val coupons = fetchCouponListInternal(selectedCouponFilter)

        // The raw cache is replaced before filtering, so it matches the server list even if later
        // steps fail.
        this.coupons.clear()
        this.coupons.addAll(coupons)

        // exclude memberCoupon
        val uncollectedCoupons = errorCollector.collect(
            filterCollectedCoupons(coupons, selectedCouponFilter)
        )

        // exclude transferred
        val untransferredCoupons = errorCollector.collect(
            filterTransferredCoupons(uncollectedCoupons)
        )

        // On a failed lookup this is 0 with the error collected, which affects the tier check
        // below.
        val memberTierId = errorCollector.collect(getMemberTierId())
        // If the collection lookup fails the member ids become an empty list, and any logged-in
        // check against a coupon with collection ids then yields false.
        val memberCollectionIds = errorCollector.collect(
            try {
                FailableResult(
                    memberCollectionRepo.fetchMemberCollectionIdList(ErrorDisplayCodeUtil.Page.CouponV2),
                    emptyList()
                )
            } catch (e: Throwable) {
                FailableResult(emptyList<String>(), listOf(e))
            }
        )

        // mapNotNull drops coupons synchronously first; only the survivors get an async check, and
        // awaitAll keeps the original order.
        val couponListEntities = untransferredCoupons
            .mapNotNull { coupon ->
                val couponId = coupon.couponId
                val couponType = coupon.couponType
                val memberTierList = coupon.memberTierList ?: emptyList()

                // A coupon without an id or type can't be checked for availability, so it is left
                // out of the list entirely.
                if (couponId == null || couponType == null) {
                    return@mapNotNull null
                }

                // First-download coupons disappear once the relevant side has been collected or
                // the feature is disabled, per canCollectCouponType.
                if (coupon.actType == CouponActType.FirstDownload &&
                    !canCollectCouponType(coupon.couponType)
                ) {
                    return@mapNotNull null
                }

                ioScope.async {
                    // A failed availability call counts as unavailable and adds its error to the
                    // shared collector.
                    val couponAvailable = errorCollector.collect(
                        isCouponAvailable(couponId, couponType)
                    )

                    // True when logged out or the coupon lists no collection ids; otherwise true
                    // if any member collection id equals any coupon id, ignoring case. Example:
                    // coupon ["ABC"] and member ["abc"] gives true; member [] gives false.
                    val isMemberCollectionAvailable =
                        if (isLoggedIn() && (coupon.memberCollectionIdList ?: emptyList()).isNotEmpty()) {
                            memberCollectionIds.any { memberCollectionId ->
                                when (val memberCollectionIdList = coupon.memberCollectionIdList) {
                                    null -> true
                                    else -> when (memberCollectionIdList.size) {
                                        0 -> false
                                        else -> memberCollectionIdList.any {
                                            it.equals(memberCollectionId, ignoreCase = true)
                                        }
                                    }
                                }
                            }
                        } else {
                            true
                        }

                    // True when logged out or the coupon lists no tiers; otherwise the member tier
                    // id must equal one tier's id. If the tier lookup failed, memberTierId is 0
                    // and only a tier with id 0 would match.
                    val isMemberTierAvailable =
                        if (isLoggedIn() && memberTierList.isNotEmpty()) {
                            memberTierList.any { it.id == memberTierId }
                        } else {
                            true
                        }

                    CouponListApiEntity(
                        coupon = coupon,
                        memberLevelValidity = isMemberTierAvailable,
                        isCouponAvailable = couponAvailable,
                        isMemberCollectionAvailable = isMemberCollectionAvailable
                    )
                }
            }.awaitAll()
            .let { listParser.parse(it) }

        // Stored after parsing, so findCouponListEntity returns the same entities the caller
        // receives.
        this.couponListEntities.clear()
        this.couponListEntities.addAll(couponListEntities)

        return FailableResult(couponListEntities, errorCollector.getErrors())
    }

    /**
     * Pulls every page of the coupon list with the selected filter; PagingFetcher drives pageStart
     * and stops using the total count each page reports.
     */
    private suspend fun fetchCouponListInternal(selectedCouponFilter: SelectedCouponFilter): List<Coupon> {
        return pagingFetcher.fetchAll { _, pageInfo ->
            val couponListData = withDisplayCodeException(errorCodeFactory.couponListErrorMapper()) {
                val response = webApiClient.getCouponList(
                    config.getShopId(),
                    config.getAppId(),
                    pageInfo.pageStart,
                    pageInfo.pageSize,
                    selectedCouponFilter.couponType,
                    selectedCouponFilter.locationId,
                    selectedCouponFilter.channel,
                    selectedCouponFilter.categoryId,
                    selectedCouponFilter.sort
                )
                // Only API0001 yields data; any other return code becomes a CouponV2Exception that
                // withDisplayCodeException maps through the coupon-list error mapper.
                when (response.returnCode) {
                    "API0001" -> response.data
                    else -> throw CouponV2Exception(errorCode = response.returnCode)
                }
            }

            // A page with null data reports a total of 0 and contributes no coupons.
            pageInfo.updateTotalCount(
                couponListData?.totalCount ?: 0
            )
            couponListData?.list ?: emptyList()
        }
    }

    /**
     * A new fetcher is built on each call with the current shop id, so no filter state is kept in
     * this repo.
     */
    suspend fun fetchCouponFilter(selectedFilterValue: SelectedCouponFilter): FailableResult<CouponFilterFetcher.CouponFilterFetcherResult> {
        val couponFilterFetcher = CouponFilterFetcher(
            shopCode = config.getShopId()
        )
        return couponFilterFetcher.fetch(
            selectedFilterValue = selectedFilterValue
        )
    }

    /**
     * Same paging and return-code handling as fetchCouponListInternal, but it lists the coupons
     * the member already holds, using the member error mapper.
     */
    private suspend fun fetchMemberCouponList(
        selectedCouponFilter: SelectedCouponFilter
    ): List<MemberCoupon> {
        return pagingFetcher.fetchAll { _, pageInfo ->
            val couponListData = withDisplayCodeException(errorCodeFactory.memberCouponListErrorMapper()) {
                val response = couponApiClient.getMemberCouponList(
                    config.getShopId(),
                    config.getAppId(),
                    pageInfo.pageStart,
                    pageInfo.pageSize,
                    selectedCouponFilter.couponType,
                    selectedCouponFilter.locationId,
                    selectedCouponFilter.channel,
                    selectedCouponFilter.categoryId,
                    selectedCouponFilter.sort
                )

                when (response.returnCode) {
                    "API0001" -> response.data
                    else -> throw CouponV2Exception(errorCode = response.returnCode)
                }
            }

            pageInfo.updateTotalCount(
                couponListData?.totalCount ?: 0
            )
            couponListData?.list ?: emptyList()
        }
    }

    /**
     * Requests a single row limited by couponIdList to this coupon and returns it, or null when
     * the list is empty or data is missing. Exceptions are not caught here and reach
     * generalCollectCoupon's caller.
     */
    private suspend fun fetchSingleMemberCoupon(couponId: Long, couponType: CouponType): MemberCoupon? {
        return couponApiClient.getMemberCouponList(
            shopCode = config.getShopId(),
            appId = config.getAppId(),
            pageStart = 0,
            rows = 1,
            couponType = couponType,
            couponId = 0L,
            associatedChannelIds = CouponChannel.All,
            orderNum = 0L,
            orderBy = CouponSort.UsingCloseToFar,
            couponIdList = listOf(couponId)
        ).data?.list?.getOrNull(0)
    }

    /**
     * Sends the ids of the given coupons, skipping null ids, and returns the ids the server
     * reports as transferred, or an empty list when data is null.
     */
    private suspend fun fetchTransferredCouponList(coupons: List<Coupon>): List<Long> {
        return withDisplayCodeException(errorCodeFactory.transferredCouponErrorMapper()) {
            couponApiClient.getTransferredCouponList(
                shopCode = config.getShopId(),
                couponIdList = coupons.mapNotNull { it.couponId }
            ).data?.couponIdList ?: emptyList()
        }
    }

    /**
     * Logged out gives null member coupons, so every coupon is kept. A failed lookup also keeps
     * every coupon but returns the error. Example: coupons 1, 2, 3 with member coupon 2 leaves 1
     * and 3.
     */
    private suspend fun filterCollectedCoupons(
        coupons: List<Coupon>,
        couponFilterValue: SelectedCouponFilter
    ): FailableResult<List<Coupon>> {
        val memberCoupons: FailableResult<List<MemberCoupon>?> = try {
            FailableResult(
                if (isLoggedIn()) fetchMemberCouponList(couponFilterValue) else null,
                emptyList()
            )
        } catch (e: Throwable) {
            FailableResult(null, listOf(e))
        }

        return FailableResult(
            result = coupons.filter { coupon ->
                memberCoupons.result?.none { memberCoupon -> memberCoupon.couponId == coupon.couponId } ?: true
            },
            errors = memberCoupons.errors
        )
    }

    /**
     * Logged out or failed lookups give no transferred ids, so nothing is removed; only the
     * failure case carries an error.
     */
    private suspend fun filterTransferredCoupons(coupons: List<Coupon>): FailableResult<List<Coupon>> {
        val transferredCouponIds: FailableResult<List<Long>> = try {
            FailableResult(
                if (isLoggedIn()) fetchTransferredCouponList(coupons) else emptyList(),
                emptyList()
            )
        } catch (e: Throwable) {
            FailableResult(emptyList<Long>(), listOf(e))
        }

        return FailableResult(
            result = coupons.filter { coupon ->
                transferredCouponIds.result.none { it == coupon.couponId }
            },
            errors = transferredCouponIds.errors
        )
    }

    /**
     * Null data counts as unavailable, and a thrown error gives false together with that error.
     */
    private suspend fun isCouponAvailable(couponId: Long, couponType: CouponType): FailableResult<Boolean> {
        return try {
            FailableResult(
                withDisplayCodeException(errorCodeFactory.couponAvailabilityErrorMapper()) {
                    val response = webApiClient.getCouponAvailability(shopId = config.getShopId(), couponId = couponId, couponType)
                    response.data ?: false
                },
                emptyList()
            )
        } catch (e: Throwable) {
            FailableResult(false, listOf(e))
        }
    }

    /**
     * Logged out returns 0 without caching it. The first logged-in lookup that succeeds stores its
     * result in cachedMemberTierId, and that value is returned from then on. A failed lookup
     * returns 0 with its error and is tried again on the next call.
     */
    private suspend fun getMemberTierId(): FailableResult<Long> {
        cachedMemberTierId?.let { return FailableResult(it, emptyList()) }

        if (!isLoggedIn()) return FailableResult(0L, emptyList())

        val memberTierResult: FailableResult<Long> = try {
            val memberTierId = withDisplayCodeException(errorCodeFactory.memberTierErrorMapper()) {
                val shopMemberTierData = webApiClient.getMemberTier(config.getShopId()).bodyOrThrow()
                val memberTierData = shopMemberTierData.Data
                val memberCardId = memberTierData?.MemberCardId

                // A response without MemberCardId gives 0 with no error, so that 0 is cached by
                // the step below.
                memberCardId ?: 0L
            }
            FailableResult(memberTierId, emptyList())
        } catch (e: Throwable) {
            FailableResult(0L, listOf(e))
        }
        if (memberTierResult.errors.isEmpty()) cachedMemberTierId = memberTierResult.result
        return memberTierResult
    }

    /**
     * Searches the unfiltered cache, returning null before the first fetch or when the id is
     * unknown.
     */
    fun findCouponById(couponId: Long): Coupon? {
        return coupons.firstOrNull { coupon -> coupon.couponId == couponId }
    }

    fun findCouponListEntity(couponId: Long): CouponListApiEntity? {
        return couponListEntities.firstOrNull { couponListEntity -> couponListEntity.coupon.couponId == couponId }
    }

    /**
     * Collects one coupon through the first-download or member-setup endpoint, depending on the
     * cached act type, then works out its usage window. A coupon missing from the cache takes the
     * member-setup path with an empty type string and reports couponId 0.
     */
    suspend fun generalCollectCoupon(couponId: Long): CollectingCouponApiEntity {
        val coupon = findCouponById(couponId)
        val couponActType = coupon?.actType
        val couponType = coupon?.couponType

        val collectingStatus: CollectingStatus
        val memberCouponSlaveId: Long?
        var usingStartTime = 0L
        var usingEndTime = 0L

        // Only an act type of FirstDownload takes the first branch; a null act type, from an
        // uncached coupon, goes to setupMemberCoupon.
        when (couponActType == CouponActType.FirstDownload) {
            true -> {
                val response =
                    couponApiClient.firstDownloadCoupon(couponId = couponId, guid = idManager.getGuid())

                when (ReturnCodeType.from(response.returnCode)) {
                    ReturnCodeType.API0001 -> {
                        // Setting this flag makes canCollectCouponType false for this side, so the
                        // next fetchCouponList drops the other first-download coupons of that
                        // side.
                        promotionSharePreferenceHelper.markFirstDownloadCollected(couponType)
                        // First-download success carries 0 for the slave id and start time,
                        // because this response supplies neither.
                        collectingStatus = CollectingStatus.Success(
                            response.message ?: "",
                            couponType,
                            couponId,
                            0L,
                            0L,
                        )
                    }

                    ReturnCodeType.API0002 -> {
                        collectingStatus = CollectingStatus.Fail(
                            response.message ?: ""
                        )
                    }

                    ReturnCodeType.API0003 -> {
                        collectingStatus = CollectingStatus.FirstDownloadInvalid(
                            firstDownloadDateTime = response.data?.firstDownloadDateTime?.timeLong ?: 0L,
                            couponStartTime = response.data?.startDateTime?.timeLong ?: 0L,
                            couponEndTime = response.data?.endDateTime?.timeLong ?: 0L
                        )
                    }

                    ReturnCodeType.API2001 -> {
                        collectingStatus = CollectingStatus.FirstDownloadAlreadyCollected(
                            firstDownloadDateTime = response.data?.firstDownloadDateTime?.timeLong ?: 0L,
                            alreadyCollectTime = response.data?.takenDateTime?.timeLong ?: 0L
                        )
                    }

                    else -> {
                        collectingStatus = CollectingStatus.Fail(
                            response.message ?: ""
                        )
                    }
                }

                // The first-download path returns no slave id, so the entity reports couponSlaveId
                // 0.
                memberCouponSlaveId = null
            }

            false -> {
                val response = couponApiClient.setupMemberCoupon(
                    couponId = couponId,
                    guid = idManager.getGuid(),
                    appId = config.getAppId(),
                    couponType = couponType?.toLegacyCouponTypeString() ?: ""
                )

                // Read before the return code is checked, so a failed setup can still pass along a
                // slave id if the response has one.
                memberCouponSlaveId = response.memberCouponSetupItem?.eCouponSlaveId

                when (ReturnCodeType.from(response.returnCode)) {
                    ReturnCodeType.API0001 -> {
                        collectingStatus = CollectingStatus.Success(
                            response.message ?: "",
                            couponType,
                            couponId,
                            memberCouponSlaveId ?: 0L,
                            response.memberCouponSetupItem?.usingStartDateTime?.timeLong ?: 0L
                        )
                    }
                    else -> {
                        collectingStatus = CollectingStatus.Fail(
                            reason = response.message ?: ""
                        )
                    }
                }
            }
        }

        // Runs whatever collectingStatus is. Relative-duration coupons take their window from the
        // member's own copy just fetched; all others use the cached coupon's dates, with 0 for any
        // missing value.
        if (coupon?.durationType == CouponDurationType.Relative && couponType != null) {
            val memberCouponResponse = fetchSingleMemberCoupon(
                couponId = couponId,
                couponType = couponType
            )
            usingStartTime = memberCouponResponse?.usingStartDateTime?.timeLong ?: 0L
            usingEndTime = memberCouponResponse?.usingEndDateTime?.timeLong ?: 0L
        } else {
            usingStartTime = coupon?.usingStartDateTime?.timeLong ?: 0L
            usingEndTime = coupon?.usingEndDateTime?.timeLong ?: 0L
        }

        // couponId comes from the cached coupon rather than the argument, so it is 0 when the
        // coupon wasn't found.
        return CollectingCouponApiEntity(
            collectingStatus = collectingStatus,
            couponId = coupon?.couponId ?: 0,
            couponSlaveId = memberCouponSlaveId ?: 0L,
            usingStartTime = usingStartTime,
            usingEndTime = usingEndTime,
        )
    }
}
