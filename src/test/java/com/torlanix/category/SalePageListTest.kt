/*
 * Opens category lists through the app's own link handling on a freshly launched main screen, and
 * reads the list's product cards by binding adapter rows directly. One test changes the sort
 * order, checks the server-sorted order, scrolls to load a second page, and opens a card's product
 * page. The other checks that a restricted card asks for confirmation before the product page
 * opens. The category ids 10 and 12 select server data with known titles and sale page ids.
 */
package com.torlanix.category

import android.content.DialogInterface
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.AppStart
import com.torlanix.MainActivity
import com.torlanix.R
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.router.args.ProductPageActivityArgs
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3.ViewType
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.search.result.orderv2.OrderBottomSheetDialogFragment
import com.torlanix.stub.server.ShopServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SalePageListTest {
    private lateinit var server: ShopServer
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = AppStart.server()
        // Each test starts from the main screen that this launch returns, and the links are
        // navigated from it.
        main = AppStart.launchMain()
    }

    @After
    fun tearDown() = server.stop()

    /** Opens the category list of [categoryId] through the app's link handling. */
    private fun openCategory(categoryId: Int): RouteFragmentActivity {
        // The !! calls fail the test if there is no classifier or if the link is not recognised.
        NaviClassifierProvider.getClassifier()!!.parse("torlanix://shop/v2/category/$categoryId")!!.navigate(main)
        // The navigation only records a started intent in Robolectric, so the route activity is
        // built from that intent by hand.
        return Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** The titles of the list's product cards, in order. */
    private fun cardTitles(list: RecyclerView): List<String> {
        val adapter = list.adapter!!
        // Only rows of the grid view type are product cards; rows of other view types are skipped.
        return (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == ViewType.GRID.id }.map { i ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            holder.itemView.findViewById<TextView>(R.id.salepage_list_row_title).text.toString()
        }
    }

    @Test
    fun chosenOrderSortsTheCategoryOnTheServerAndScrollingLoadsTheNextPage() {
        val host = openCategory(10)
        val list = host.findViewById<RecyclerView>(R.id.recyclerview)
        // The first page holds four cards.
        assertTrue(AppStart.waitUntil { cardTitles(list).size == 4 })

        host.findViewById<android.view.View>(R.id.salepage_list_orderby_button).performClick()
        val fragment = host.supportFragmentManager.fragments.single() as SalePageListFragment
        // The order sheet is added asynchronously, so the test waits until its view exists before
        // reading its radio buttons.
        AppStart.waitUntil { fragment.childFragmentManager.findFragmentByTag("TagOrder")?.view != null }
        val sheet = fragment.childFragmentManager.findFragmentByTag("TagOrder") as OrderBottomSheetDialogFragment
        val group = sheet.requireView() as RadioGroup
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }
            .single { it.text == host.getString(R.string.salepage_order_price_low) }.performClick()

        val cheapestFirst = listOf("Cotton socks", "Canvas tote bag", "Linen shirt", "Wool scarf")
        // Choosing the order asks the server again, and the list must then show the same first
        // four cards from cheapest to dearest.
        assertTrue(AppStart.waitUntil { cardTitles(list) == cheapestFirst })
        assertEquals(host.getString(R.string.salepage_order_price_low), host.findViewById<TextView>(R.id.salepage_list_orderby_button_text).text)

        // Scrolling far past the end reaches the last row, which loads the next page; its two
        // cards are appended after the first four.
        list.scrollBy(0, 10_000)
        assertTrue(AppStart.waitUntil { cardTitles(list).size == 6 })
        assertEquals(cheapestFirst + listOf("Rain coat", "Denim jacket"), cardTitles(list))

        // a card opens the product page of its sale page
        val adapter = list.adapter!!
        // The first grid position, so the click below goes to the cheapest card.
        val first = (0 until adapter.itemCount).first { adapter.getItemViewType(it) == ViewType.GRID.id }
        val holder = adapter.createViewHolder(list, ViewType.GRID.id).also { adapter.bindViewHolder(it, first) }
        holder.itemView.performClick()
        val productPage = shadowOf(host).nextStartedActivity
        assertEquals("com.torlanix.product.ProductPageActivity", productPage.component!!.className)
        assertEquals(1005, ProductPageActivityArgs.fromBundle(productPage.extras!!).salePageId)
    }

    @Test
    fun aRestrictedCardAsksForConfirmationBeforeTheProductPage() {
        val host = openCategory(12)
        val list = host.findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(AppStart.waitUntil { cardTitles(list) == listOf("Leather backpack") })
        val adapter = list.adapter!!
        val card = (0 until adapter.itemCount).first { adapter.getItemViewType(it) == ViewType.GRID.id }
        adapter.createViewHolder(list, ViewType.GRID.id).also { adapter.bindViewHolder(it, card) }.itemView.performClick()
        // For a restricted card the tap starts no activity; it shows a dialog instead, whose
        // positive button then opens the product page.
        assertNull(shadowOf(host).peekNextStartedActivity())

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppStart.waitUntil { shadowOf(host).peekNextStartedActivity() != null })
        assertEquals(1201, ProductPageActivityArgs.fromBundle(shadowOf(host).nextStartedActivity.extras!!).salePageId)
    }
}
