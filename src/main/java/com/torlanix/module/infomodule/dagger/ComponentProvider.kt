/*
 * Builds the info module's presenters, adapters and product-card data source by hand. One
 * InfoModuleComponent is created on first use and holds the shop id. Each screen asks it for a
 * builder, builds its own subcomponent and injects itself. The shop id is read from InfoModule
 * once, when a list or detail builder is first asked for, and is then passed by value into each
 * builder and subcomponent. The recommend subcomponent never reads it.
 */
package com.torlanix.module.infomodule.dagger

import com.torlanix.module.infomodule.ui.InfoModuleCommonListAdapter
import com.torlanix.module.infomodule.ui.detail.InfoModuleDetailFragmentV2
import com.torlanix.module.infomodule.ui.detail.InfoModuleDetailFragmentV2_MembersInjector
import com.torlanix.module.infomodule.ui.detail.InfoModuleDetailPresenter
import com.torlanix.module.infomodule.ui.home.InfoModuleRecommendFragment
import com.torlanix.module.infomodule.ui.home.InfoModuleRecommendPresenter
import com.torlanix.module.infomodule.ui.home.InfoModuleRecommendRepo
import com.torlanix.module.infomodule.ui.list.InfoModuleListFragment
import com.torlanix.module.infomodule.ui.list.InfoModuleListFragmentPresenter
import com.torlanix.module.infomodule.ui.list.InfoModuleListFragment_MembersInjector
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import javax.inject.Provider

/**
 * The info module's injection, wired by hand in the shape Dagger gives it: one singleton component over
 * [InfoModule] (the shop id), with a subcomponent for each screen that injects that screen's presenter and
 * adapter (or product-card data source). Each build() gives new presenters, so each screen has its own.
 */
object ComponentProvider {
    /**
     * Created on the first call to either method below and reused afterwards, so every screen
     * shares one component and one shop id.
     */
    private val component by lazy { InfoModuleComponent(InfoModule()) }

    fun getInfoModuleComponent(): InfoModuleComponent = component

    /**
     * Same as getInfoModuleComponent().listComponentBuilder().
     */
    fun componentBuilder(): InfoModuleComponent.ListComponent.Builder = component.listComponentBuilder()
}

class InfoModuleComponent(module: InfoModule) {
    /**
     * Read lazily, so provideShopId runs at most once per component, and only when
     * listComponentBuilder or detailComponentBuilder is first called.
     */
    private val shopId: Int by lazy { module.provideShopId() }

    fun recommendComponentBuilder() = RecommendComponent.Builder()

    fun listComponentBuilder() = ListComponent.Builder(shopId)

    fun detailComponentBuilder() = DetailComponent.Builder(shopId)

    class RecommendComponent {
        // Fills the fragment's fields directly. Each call makes a new presenter and adapter, so
        // two fragments injected by one component still share nothing.
        fun inject(fragment: InfoModuleRecommendFragment) {
            fragment.presenter = InfoModuleRecommendPresenter(InfoModuleRecommendRepo())
            fragment.adapter = InfoModuleCommonListAdapter()
        }

        class Builder {
            fun build() = RecommendComponent()
        }
    }

    class ListComponent(private val shopId: Int) {
        /**
         * Each Provider is a lambda that makes a new instance every time it is invoked; the
         * presenter gets the shop id this subcomponent was built with.
         */
        fun inject(fragment: InfoModuleListFragment) = InfoModuleListFragment_MembersInjector().apply {
            presenterProvider = Provider { InfoModuleListFragmentPresenter(shopId) }
            adapterProvider = Provider { InfoModuleCommonListAdapter() }
        }.injectMembers(fragment)

        class Builder(private val shopId: Int) {
            fun build() = ListComponent(shopId)
        }
    }

    class DetailComponent(private val shopId: Int) {
        /**
         * The data source is new for each provider call; the detail fragment fills its
         * product-card map and builds its view model over it, so it must be injected before that.
         */
        fun inject(fragment: InfoModuleDetailFragmentV2) = InfoModuleDetailFragmentV2_MembersInjector().apply {
            presenterProvider = Provider { InfoModuleDetailPresenter(shopId) }
            dataSourceProvider = Provider { DefaultProductCardDataSource() }
        }.injectMembers(fragment)

        class Builder(private val shopId: Int) {
            fun build() = DetailComponent(shopId)
        }
    }
}
