/*
 * Holds the category list's parts and builds its presenter from them, reading the page size from
 * the fragment's resources. The component takes the module through its builder, and inject sets
 * the fragment's presenter. Calls go in this order: builder(), then salePageListModule(module),
 * then build(), then inject(fragment).
 */
package com.torlanix.category.di

import com.torlanix.R
import com.torlanix.category.OrderByEnum
import com.torlanix.category.SalePageListFragment
import com.torlanix.category.SalePageListMultiProductCardDataSource
import com.torlanix.category.salepagelist.SalePageListContract
import com.torlanix.category.salepagelist.SalePageListPresenter
import com.torlanix.category.salepagelist.SalePageListRecommendARepo
import com.torlanix.category.salepagelist.SalePageListRecommendBRepo
import com.torlanix.productcard.repo.ProductCardConfig

/** What the category list's presenter is made of; the list asks the server for pages of `salepage_list_page_size`. */
class SalePageListModule(
    private val view: SalePageListContract.View,
    @Suppress("UNUSED_PARAMETER") displayType: Int,
    private val categoryId: Int,
    private val orderBy: OrderByEnum?,
    private val dataSource: SalePageListMultiProductCardDataSource,
    private val productCardConfig: ProductCardConfig,
    private val recommendARepo: SalePageListRecommendARepo,
    private val recommendBRepo: SalePageListRecommendBRepo,
) {
    /**
     * Each call makes a new presenter. The page size comes from the fragment's resources, so the
     * fragment must already be attached to a context.
     */
    fun provideSalePageListPresenter(fragment: SalePageListFragment) = SalePageListPresenter(
        view, categoryId, orderBy, dataSource, productCardConfig, recommendARepo, recommendBRepo,
        fragment.resources.getInteger(R.integer.salepage_list_page_size),
    )
}

/**
 * The category list's component: a builder that takes the module, and
 * [inject], which gives the fragment its presenter.
 */
class DaggerSalePageListComponent private constructor(private val module: SalePageListModule) {

    fun inject(fragment: SalePageListFragment) {
        // Each call replaces the fragment's presenter with a new one, along with that presenter's
        // paging state.
        fragment.presenter = module.provideSalePageListPresenter(fragment)
    }

    class Builder {
        private var module: SalePageListModule? = null

        /**
         * Returns the builder so calls can be chained. A second call replaces the module set
         * before.
         */
        fun salePageListModule(module: SalePageListModule) = apply { this.module = module }

        /**
         * Throws IllegalStateException with this message when no module was given.
         */
        fun build() = DaggerSalePageListComponent(checkNotNull(module) { "salePageListModule must be set" })
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
