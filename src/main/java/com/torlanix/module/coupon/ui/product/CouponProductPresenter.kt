package com.torlanix.module.coupon.ui.product

import android.content.Context
import com.torlanix.IdManager
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.CouponType
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.data.model.category.Category
import com.torlanix.data.model.ecoupon.ECouponDetail
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.service.CollectCouponException
import com.torlanix.module.coupon.service.CouponMainRepo
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.module.coupon.service.GetCouponDetailException
import com.torlanix.share.NyShare
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import java.util.Date
import kotlinx.coroutines.runBlocking

/**
 * Loads coupon [couponId] (the member's [slaveId] of it) as the member sees it, the categories of its products
 * and its products page by page, and collects it. [from] is where the page was opened.
 */
class CouponProductPresenter(
    private val couponManager: CouponManager,
    private val disposables: CompositeDisposableHelper,
    private val from: String,
    private val couponId: Long,
    private val slaveId: Long,
    private val couponRepo: CouponMainRepo,
) {
    private var view: CouponProductContract.View? = null
    private var coupon: Coupon? = null
    private var detail: ECouponDetail? = null
    private var productsLoaded = false
    private var isLoadingProducts = false
    private var totalCount = 0

    fun attachView(view: CouponProductContract.View) {
        this.view = view
    }

    fun detachView() {
        disposables.clear()
        view = null
    }

    /** The coupon and its button afresh; its categories and first products too when not loaded yet or [isRefresh]. */
    fun loadData(isRefresh: Boolean) {
        view?.hideErrorLayout()
        view?.showProgress()
        val couponSource = Single.zip(
            couponRepo.getECouponDetail(couponId, slaveId),
            couponRepo.getMemberECouponStatusList(couponId, slaveId, CouponType.All),
            couponRepo.getECouponSetShopList(),
            Function3 { detail, status, shopIds ->
                this.detail = detail
                couponManager.createCoupon(detail, status, Date(), from, null, null, shopIds)
            },
        )
        disposables.add(couponSource.subscribe({ coupon ->
            this.coupon = coupon
            view?.hideProgress()
            view?.onCouponLoaded(coupon)
            view?.renderCouponButton(coupon)
            view?.showShareMenuIcon()
            if (!productsLoaded || isRefresh) loadCategories()
        }, { error ->
            view?.hideProgress()
            when {
                error is GetCouponDetailException && error.errorCode == GetCouponDetailException.ErrorCode.EMPTY -> view?.showEmptyView()
                error is GetCouponDetailException -> view?.showMessage(error.errorMessage)
                else -> view?.showErrorLayout()
            }
        }))
    }

    /** The categories (a picker only for two or more), the member's collections, then all the coupon's products. */
    private fun loadCategories() {
        disposables.add(couponRepo.getCouponCategories(couponId).subscribe({ categories ->
            view?.onCategoriesLoaded(categories)
            if (categories.size < 2) view?.onCategoryRemoved() else view?.onCategorySelected(Category(0, "", categories.sumOf { it.Count }))
            loadProducts(0)
        }, { view?.showErrorLayout() }))
        if (LoginStatusHelper.isLogin()) {
            disposables.add(Single.fromCallable { runBlocking { MemberCollectionRepo().getMemberCollectionIds() } }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view?.onRecommendedIds(it) }, { view?.onRecommendedIds(emptyList()) }))
        }
    }

    /** A page of the products of [categoryId] (0: all) from [offset]; a new list unless [isLoadMore]. */
    fun loadProducts(categoryId: Int, offset: Int = 0, isLoadMore: Boolean = false) {
        if (isLoadMore && (isLoadingProducts || offset >= totalCount)) return
        isLoadingProducts = true
        val isNewCategory = productsLoaded && !isLoadMore
        if (isNewCategory) view?.showLoading()
        disposables.add(couponRepo.getCouponSalePages(couponId, categoryId, offset, PAGE_SIZE).subscribe({ page ->
            isLoadingProducts = false
            productsLoaded = true
            if (isNewCategory) view?.hideLoading()
            if (!isLoadMore) {
                totalCount = page.TotalCount
                view?.onProductCountChanged(page.TotalCount)
            }
            if (page.Items.isEmpty() && !isLoadMore) view?.onCouponUpdated(coupon) else view?.onProductsLoaded(page.Items, isLoadMore)
        }, {
            isLoadingProducts = false
            if (isNewCategory) view?.hideLoading()
            view?.showErrorLayout()
        }))
    }

    /**
     * The button's action: a points coupon is exchanged on its detail page; another is collected (a first-download
     * coupon for this install), and a gift coupon then goes on to its detail.
     */
    fun handleCouponAction(coupon: Coupon) {
        if (coupon.status == Coupon.Status.CAN_POINT_EXCHANGE) {
            view?.navigateToGiftCoupon(true)
            return
        }
        view?.showButtonLoading()
        val collect = if (coupon.isFirstDownload) couponRepo.firstDownloadCoupon(coupon.id, IdManager().getGuid()) else couponRepo.setupMemberCoupon(coupon.id, "All")
        disposables.add(collect.subscribe({
            view?.hideButtonLoading()
            if (detail?.TypeDef == GIFT) {
                view?.navigateToGiftCoupon(false)
            } else {
                view?.showCollectSuccess()
                loadData(false)
            }
        }, { error ->
            view?.hideButtonLoading()
            if (error is CollectCouponException) view?.onCollectError(error) else view?.showAlert(error.message.orEmpty())
        }))
    }

    /** Shares [link] with [description] through the system's share sheet. */
    fun share(context: Context, description: String, link: String, couponId: Long) {
        AnalyticsManager.getInstance().trackShare("system", couponId.toString(), description, "ecoupon", null, link)
        NyShare.Builder().setTitle(description).setLink(link).build().share(context)
    }

    private companion object {
        const val PAGE_SIZE = 6

        /** The type of a coupon that gives a gift (shown on its detail). */
        const val GIFT = "Gift"
    }
}
