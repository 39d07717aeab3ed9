package com.torlanix.navigationpage

import androidx.test.core.app.ApplicationProvider
import com.torlanix.AppStart
import com.torlanix.base.repo.sharedprefs.TorlaNixSharedPrefs
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.sidebar.models.SideBarItem
import com.torlanix.sidebar.newsidebar.SidebarRepo
import com.torlanix.stub.server.ShopServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationPageViewModelTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun rowsFromTheServerExpandInPlaceAndTheLineRowWaitsForACrmCode() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val viewModel = NavigationPageViewModelFactory(
            SidebarRepo(), PromotionSharePreferenceHelper(context), TorlaNixSharedPrefs(context),
            MultiLayerSidebarListGenerator(MultiLayerSideBarItemCreator(context)),
        ).create(NavigationPageViewModel::class.java)
        viewModel.loadSideBar(hasRegionSwitchOption = false, hasLocaleSwitchOption = true)
        assertTrue(AppStart.waitUntil { viewModel.getSideBarList().value != null })
        val rows = viewModel.getSideBarList().value!!
        val titles = { rows.map { (it as SideBarItem).title } }
        assertEquals(listOf("Member zone", "Shop links", "Member barcode", "Stored value", "My referee", "Share the app", "Clothing", "More", "Language"), titles())

        // no LINE CRM code stored: no LINE row; expanding changes the very list the adapter holds
        viewModel.expandItem(1, rows[1].nextList!!.filterNotNull(), 0)
        assertEquals(listOf("Our blog", "Spring lookbook"), titles().subList(2, 4))
        viewModel.collapseItem(1, 3)
        assertEquals("Member barcode", titles()[2])
    }
}
