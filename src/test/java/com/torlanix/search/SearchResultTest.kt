/*
 * Robolectric tests of the search result screen, run against the ShopServer from
 * AppStart.server(). Each test opens a keyword's result through the app's deep-link parser. It
 * then builds the started RouteFragmentActivity by hand and reads that activity's views. The
 * helpers bind grid cards outside the laid-out list and drive the order sheet. Assertions first
 * poll with AppStart.waitUntil until the loaded views appear, and the server is stopped after each
 * test.
 */
package com.torlanix.search

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.AppStart
import com.torlanix.MainActivity
import com.torlanix.R
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3.ViewType
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.stub.server.ShopServer
import kotlinx.serialization.json.JsonArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchResultTest {
    private lateinit var server: ShopServer
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = AppStart.server()
        main = AppStart.launchMain()
    }

    @After
    fun tearDown() = server.stop()

    /** Opens the result of [word] through the app's link handling. */
    private fun search(word: String): RouteFragmentActivity {
        // The parsed route only records a started intent on main, because Robolectric does not
        // launch it; the next line takes that intent and builds the activity through setup(),
        // which creates, starts and resumes it.
        NaviClassifierProvider.getClassifier()!!.parse("torlanix://shop/v2/search?keyword=$word")!!.navigate(main)
        return Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun cardTitles(list: RecyclerView): List<String> {
        val adapter = list.adapter!!
        // Only rows whose view type equals the GRID id count as product cards, so headers and
        // other rows are skipped; each card is bound into a fresh holder rather than read from the
        // screen, so cards past the visible area are read too, in adapter order.
        return (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == ViewType.GRID.id }.map { i ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            holder.itemView.findViewById<TextView>(R.id.salepage_list_row_title).text.toString()
        }
    }

    @Test
    fun aWordListsTheMatchingProductsWithTheirCount() {
        val host = search("shirt")
        val list = host.findViewById<RecyclerView>(R.id.recyclerview)
        // The list starts empty while the search loads, so the test waits for any card before
        // asserting the exact titles.
        assertTrue(AppStart.waitUntil { cardTitles(list).isNotEmpty() })
        // Two of the server's sale pages match "shirt", and the count title must report that same
        // total.
        assertEquals(listOf("Linen shirt", "Oxford shirt"), cardTitles(list))
        assertEquals("Found 2 products", host.findViewById<TextView>(R.id.salepage_list_count_title).text.toString())
        assertEquals("Search: shirt", host.supportActionBar!!.title.toString())
    }

    @Test
    fun aWordWithoutMatchShowsTheEmptyStateWithHotKeywords() {
        val host = search("zebra")
        assertTrue(AppStart.waitUntil { host.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE })
        assertEquals(View.GONE, host.findViewById<View>(R.id.ptr_layout).visibility)
        assertTrue(AppStart.waitUntil { host.findViewById<android.view.ViewGroup>(R.id.search_hotsuggest_view).childCount == 3 })

        // an order searches again: no recommendation (an empty shop) hides them, the next ones show again
        val recommendations = host.findViewById<View>(R.id.recommend_products)
        // The original sale pages are kept to be restored below; the recommendations route draws
        // its items from categorySalePages, so an empty list gives it nothing to show.
        val salePages = server.data["categorySalePages"]!!
        server.data["categorySalePages"] = JsonArray(emptyList())
        order(host, R.string.salepage_order_price_low)
        assertTrue(AppStart.waitUntil { recommendations.visibility == View.GONE })
        server.data["categorySalePages"] = salePages
        order(host, R.string.salepage_order_price_high)
        // Once the data is restored, the section must be visible again and its heading must appear
        // among the texts that AppStart.composeTexts collects from the host.
        assertTrue(AppStart.waitUntil { recommendations.visibility == View.VISIBLE && "Popular now" in AppStart.composeTexts(host) })
    }

    /** Picks the order [name] in the result's order sheet. */
    private fun order(host: RouteFragmentActivity, name: Int) {
        host.findViewById<View>(R.id.salepage_list_orderby_button).performClick()
        // single() requires the host to hold exactly one fragment, the result page; the order
        // sheet is that page's child fragment, tagged TagOrder.
        val fragment = host.supportFragmentManager.fragments.single()
        // The wait's result is not asserted; if the sheet never gets a view, the !! on the next
        // line fails instead.
        AppStart.waitUntil { fragment.childFragmentManager.findFragmentByTag("TagOrder")?.view != null }
        val group = fragment.childFragmentManager.findFragmentByTag("TagOrder")!!.requireView() as RadioGroup
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.single { it.text == host.getString(name) }.performClick()
    }
}
