/*
 * Drives the product page against the stub shop server. Pages are opened by route, by link or from
 * other screens, and each started intent is built into a real activity. The tests read the
 * first-screen list through its adapter, and the SKU dialog, bottom button, error dialog and
 * second screen through their views. Outcomes are checked in the server's data (carts,
 * back-in-stock alerts), in shared prefs, in analytics log lines and in started intents. Each test
 * gets a new server and main activity in setUp, and the server is stopped after it.
 */
package com.torlanix.product

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.webkit.CookieManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.AppStart
import com.torlanix.MainActivity
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.router.args.toProductPage
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.product.firstscreen.model.ProductBrandTagModel
import com.torlanix.product.firstscreen.model.ProductPleasePullUpModel
import com.torlanix.product.firstscreen.model.ProductSKUModel
import com.torlanix.product.firstscreen.model.ProductViewPagerModel
import com.torlanix.settings.NySetting
import com.torlanix.stub.server.ShopServer
import com.torlanix.stub.server.text
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductPageTest {
    private lateinit var server: ShopServer
    /**
     * The screen each test navigates from; it receives the started intents that open() builds into
     * pages.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = AppStart.server()
        main = AppStart.launchMain()
    }

    @After
    fun tearDown() = server.stop()

    /** Opens the product page of [salePageId] by its route, as a product card does. */
    private fun open(salePageId: Int): ProductPageActivity {
        // navigate only records a started intent on main; the next line builds that intent into
        // the real ProductPageActivity.
        NyRouteDestinations.toProductPage(salePageId).navigate(main)
        return Robolectric.buildActivity(ProductPageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * May return null before the view exists, which loaded() allows for.
     */
    private fun firstScreen(page: ProductPageActivity) = page.findViewById<RecyclerView>(R.id.fragment_product_first_screen_recyclerview)

    /** The first-screen row of [model], bound by the list's adapter (with its tap). */
    private fun row(page: ProductPageActivity, model: Class<*>): View {
        val list = firstScreen(page)
        val adapter = list.adapter!!
        // first throws NoSuchElementException when no item of the list is an instance of model, so
        // a missing row fails the test at once.
        val position = (0 until adapter.itemCount).first { model.isInstance((adapter as com.torlanix.product.firstscreen.ProductFirstScreenAdapter).getItem(it)) }
        // Creates and binds a fresh holder outside the RecyclerView, so the row has its bound text
        // and click listener even when it is off screen.
        return adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
    }

    private fun bottomButton(page: ProductPageActivity) = page.findViewById<Button>(R.id.product_bottom_button_action)

    /**
     * Elvis binds tighter than ">", so this reads (itemCount ?: 0) > 0 and a missing list or
     * adapter counts as not loaded.
     */
    private fun loaded(page: ProductPageActivity) = AppStart.waitUntil { firstScreen(page)?.adapter?.itemCount ?: 0 > 0 }

    @Test
    fun aProductOpensFromItsRouteWithTitlePriceSkuRowAndBottomButton() {
        val page = open(1001)
        assertTrue(loaded(page))
        val pager = row(page, ProductViewPagerModel::class.java)
        assertEquals("Linen shirt", pager.findViewById<TextView>(R.id.product_pager_title).text)
        assertEquals("NT$890", pager.findViewById<TextView>(R.id.product_pager_price).text)
        val images = pager.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewholder_product_pager_pager).adapter!!
        assertEquals(3, images.itemCount)
        // Binds only the first of the three image pages; the wait below passes once its image has
        // loaded as a bitmap.
        val image = images.createViewHolder(firstScreen(page), 0).also { images.bindViewHolder(it, 0) }.itemView as android.widget.ImageView
        assertTrue(AppStart.waitUntil { image.drawable is android.graphics.drawable.BitmapDrawable })
        assertEquals(page.getString(R.string.product_sku_row_title), row(page, ProductSKUModel::class.java).findViewById<TextView>(R.id.product_options_bar_title).text)
        assertEquals(page.getString(R.string.product_button_add_to_cart), bottomButton(page).text)
        // Opening sale page 1001 writes its id as the browse record.
        assertEquals("1001", NySettingRecord.browseRecord(page))

        // another sale page of its group replaces the screens; only the new first screen shows its recommendations
        fun impressions(title: String) = ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("view_promotion") && title in it.msg }
        assertTrue(AppStart.waitUntil { impressions("Bought together") > 0 })
        (pager.findViewById<LinearLayout>(R.id.product_pager_group).getChildAt(1) as Button).performClick()
        assertTrue(AppStart.waitUntil { impressions("You may also like") > 0 })
        assertEquals("Oxford shirt", row(page, ProductViewPagerModel::class.java).findViewById<TextView>(R.id.product_pager_title).text)
        // After the switch the new recommendations are logged exactly once.
        assertEquals(1, impressions("You may also like"))
    }

    @Test
    fun aHiddenSalePageOpensFromItsLinkByItsCode() {
        // The hidden-page link carries a code, BOARD-VIP, rather than a sale page id.
        com.torlanix.base.modulecontract.NaviClassifierProvider.getClassifier()!!.parse("torlanix://shop/SalePage/Hidden/BOARD-VIP")!!.navigate(main)
        val page = Robolectric.buildActivity(ProductPageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(loaded(page))
        val pager = row(page, ProductViewPagerModel::class.java)
        assertEquals("Bamboo cutting board", pager.findViewById<TextView>(R.id.product_pager_title).text)
        val tags = pager.findViewById<LinearLayout>(R.id.product_pager_tags)
        // The first tag view of the hidden page is the exclusives tag.
        assertEquals(page.getString(R.string.product_tag_exclusives), (tags.getChildAt(0) as com.torlanix.product.ui.ProductSmallTagView).tagText.text)
    }

    @Test
    fun addingToTheCartThroughTheSkuDialogRaisesTheServersCartCount() {
        val page = open(1001)
        assertTrue(loaded(page))
        row(page, ProductSKUModel::class.java).performClick()
        // The SKU dialog is a DialogFragment tagged "TagSKU"; its dialog shows after the fragment
        // is committed, hence the wait.
        assertTrue(AppStart.waitUntil { (page.supportFragmentManager.findFragmentByTag("TagSKU") as? DialogFragment)?.dialog?.isShowing == true })
        val dialog = (page.supportFragmentManager.findFragmentByTag("TagSKU") as DialogFragment).dialog as AlertDialog
        // RadioGroup.check takes a view id; the SKU buttons use the SKU id as their id, so this
        // selects SKU 10012.
        dialog.findViewById<RadioGroup>(R.id.product_sku_dialog_skus)!!.check(10012)
        // One tap on plus makes the quantity 2, which the cart count and the server's Qty then
        // show.
        dialog.findViewById<View>(R.id.product_sku_dialog_plus)!!.performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(AppStart.waitUntil { ShoppingCartCountHelper.cartCount.value == 2 })
        val items = (server.data.list("carts").single()["Items"] as JsonArray).map { it.jsonObject }
        // The server ends with one cart holding one item, SKU 10012 with quantity 2.
        assertEquals(listOf("10012" to 2), items.map { it.text("SkuId") to it["Qty"]!!.jsonPrimitive.int })
    }

    @Test
    fun aSoldOutPageOffersTheBackInStockAlertAndSetsItForTheMember() {
        // The auth cookie and the member code make the page act for member M0001.
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-token")
        NySetting(main).setMemberCode("M0001")
        val page = open(1004)
        assertTrue(loaded(page))
        // Sale page 1004 is sold out, so its bottom button offers the back-in-stock alert instead
        // of adding to the cart.
        assertTrue(AppStart.waitUntil { bottomButton(page).text == page.getString(R.string.product_button_back_in_stock_alert) })

        bottomButton(page).performClick()
        assertTrue(AppStart.waitUntil { server.data.list("backInStockAlerts").isNotEmpty() })
        // The alert is stored for the member, the page and SKU 10041.
        assertEquals(listOf(Triple("M0001", "1004", "10041")), server.data.list("backInStockAlerts").map { Triple(it.text("MemberCode"), it.text("SalePageId"), it.text("SkuId")) })
        // Once the alert is set, the button turns into its cancel action.
        assertTrue(AppStart.waitUntil { bottomButton(page).text == page.getString(R.string.product_button_cancel_back_in_stock_alert) })
        assertEquals("We will tell you when it is back in stock.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aViewedProductIsListedInTheSideBarsRecentlyViewed() {
        // Only this one product is viewed, so the history list must hold exactly one entry.
        assertTrue(loaded(open(1001)))
        com.torlanix.base.modulecontract.NaviClassifierProvider.getClassifier()!!.parse("torlanix://shop/v2/history")!!.navigate(main)
        val history = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = history.findViewById<android.widget.ListView>(R.id.sidebar_screen_list)
        assertTrue(AppStart.waitUntil { list.adapter?.count == 1 && list.adapter.getItem(0).toString() == "Linen shirt" })
    }

    @Test
    fun aSalePageTheServerDoesNotHaveShowsTheLoadErrorDialog() {
        // No sale page 9999 exists in the server's data, so loading fails.
        val page = open(9999)
        assertTrue(AppStart.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The message is the not-exist text followed by "(", the error-code label and ":BFF 052
        // 01)".
        assertEquals(page.getString(R.string.salepage_not_exist_or_closed) + "(" + page.getString(R.string.alert_error_code) + ":BFF 052 01)", message)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button closes the product page.
        assertTrue(AppStart.waitUntil { page.isFinishing })
    }

    @Test
    fun pullingUpShowsTheSecondScreenWithTheSpecTable() {
        val page = open(1001)
        assertTrue(loaded(page))
        row(page, ProductPleasePullUpModel::class.java).performClick()
        // Page index 1 of the drag layout is the second screen.
        assertEquals(1, page.dragLayout.getCurrentPageIndex())
        val spec = page.findViewById<LinearLayout>(R.id.product_second_screen_spec)
        val rows = (0 until spec.childCount).map { spec.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.product_salepage_product_spec_title).text.toString() to
                it.findViewById<TextView>(R.id.product_salepage_product_spec_content).text.toString()
        }
        // The spec rows are read in their order, title paired with content.
        assertEquals(listOf("Material" to "Linen 100%", "Sizes" to "S, M, L", "Care" to "Machine wash cold"), rows)
    }

    @Test
    fun aBrandTagOpensTheBrandPageWithItsTitleAndItsSalePages() {
        val page = open(1001)
        assertTrue(loaded(page))
        (row(page, ProductBrandTagModel::class.java) as LinearLayout).getChildAt(0).performClick()
        val brand = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        // The brand page lists its title, then the one sale page of that brand.
        assertTrue(AppStart.waitUntil { AppStart.composeTexts(brand) == listOf("TorlaNix Basics", "Linen shirt") })
    }
}

/** The side bar's browse history, as the product page records it. */
private object NySettingRecord {
    /**
     * Reads the browse record from the app's shared prefs; null when nothing has been recorded.
     */
    fun browseRecord(page: ProductPageActivity): String? =
        com.torlanix.base.repo.sharedprefs.TorlaNixSharedPrefs(page).getString("com.torlanix.browse.record", null)
}
