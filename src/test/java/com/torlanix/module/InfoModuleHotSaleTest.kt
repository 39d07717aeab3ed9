/*
 * Runs the info-module and hot-sale ranking screens against a stub shop server with announcements
 * and pop-up ads emptied. Screens are reached either as tabs of the home pager through openTab, or
 * by a deep link sent to WelcomePageActivity, whose next started intent is then built by hand.
 * Every wait goes through settle, which advances the main looper and can re-lay out a list's
 * window. Rows are read through findViewHolderForAdapterPosition, so they must be laid out first,
 * which the tall screen qualifier allows. The last two tests stop the server or empty its shops to
 * drive the error paths.
 */
package com.torlanix.module

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.torlanix.AppStart
import com.torlanix.MainActivity
import com.torlanix.R
import com.torlanix.WelcomePageActivity
import com.torlanix.base.utils.navigator.argument.provider.InfoModuleListArgumentProvider
import com.torlanix.memberzone.v2.loyaltypoint.ApiErrorException
import com.torlanix.module.hotsale.HotSaleRankingActivity
import com.torlanix.module.hotsale.HotSaleRankingFragment
import com.torlanix.module.infomodule.ui.detail.InfoModuleDetailActivity
import com.torlanix.module.infomodule.ui.home.InfoModuleRecommendFragment
import com.torlanix.module.infomodule.ui.home.InfoModuleRecommendRepo
import com.torlanix.module.infomodule.ui.list.InfoModuleListActivity
import com.torlanix.shopapp.ShopMainFragmentV2
import com.torlanix.stub.server.ShopServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** A tall screen, so that every row of the short lists is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class InfoModuleHotSaleTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
        server.data["announcements"] = JsonArray(emptyList())
        server.data["popupAds"] = JsonArray(emptyList())
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Waits until [done] holds while the main looper's clock runs too (the first GraphQL answers can take many
     * seconds under Robolectric). With a [list], its window is laid out on each turn: under the paused looper a
     * list's layout request after its data came is not always followed by a frame.
     */
    private fun settle(list: View? = null, done: () -> Boolean) = AppStart.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        list?.rootView?.run {
            // Measuring with the root's own width and height as exact specs and laying it out at
            // its current bounds re-runs layout without changing its size, so rows bound after the
            // data came get attached.
            measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            layout(left, top, right, bottom)
        }
        done()
    }

    /** Shows the home's tab [index] and returns its page once it is a [T]. */
    private inline fun <reified T : Fragment> openTab(main: MainActivity, index: Int): T {
        // The home fragment sits in content_frame of MainActivity; the wait below covers the time
        // before its pager gets an adapter.
        val home = main.supportFragmentManager.findFragmentById(R.id.content_frame) as ShopMainFragmentV2
        val pager = main.findViewById<ViewPager2>(R.id.shop_main_pager)
        assertTrue(settle { pager.adapter != null })
        // Passing false skips the scroll animation, so the page changes at once.
        pager.setCurrentItem(index, false)
        // The pager's pages are children of the home fragment, so they are looked up in its child
        // fragment manager, not the activity's.
        assertTrue(settle { home.childFragmentManager.fragments.any { it is T && it.isResumed } })
        return home.childFragmentManager.fragments.first { it is T } as T
    }

    /**
     * Reads the text with the given id at each adapter position; the !! fails the test if any
     * position has no bound holder, so callers first wait for the last position.
     */
    private fun texts(list: RecyclerView, id: Int) =
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString() }

    @Test
    fun infoModuleTabListsTheEditorsPicksAndOpensAnArticleWithItsProducts() {
        val main = AppStart.launchMain()
        // Tab index 2 holds the recommend fragment and index 1 the hot-sale ranking, as the types
        // checked by openTab show.
        val tab = openTab<InfoModuleRecommendFragment>(main, 2)
        val list = tab.requireView().findViewById<RecyclerView>(com.torlanix.module.infomodule.R.id.infomodule_recommandation_recyclerview)
        // Both conditions are needed: the count can reach 3 before the third row is bound.
        assertTrue(settle(list) { list.adapter?.itemCount == 3 && list.findViewHolderForAdapterPosition(2) != null })
        assertEquals(listOf("How we source our linen", "Lookbook 12", "Caring for cast iron"), texts(list, R.id.infomodule_item_title))

        // Clicking the first row starts the detail activity, which is built by hand from the
        // recorded intent.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(InfoModuleDetailActivity::class.java.name, opened.component?.className)
        val detail = Robolectric.buildActivity(InfoModuleDetailActivity::class.java, opened).setup().get()
        val content = detail.findViewById<TextView>(com.torlanix.module.infomodule.R.id.infomodule_detail_content_webview)
        // The article body arrives asynchronously, so the wait checks for a phrase from it.
        assertTrue(settle { content.text.contains("European flax") })
        assertEquals("Stories", detail.supportActionBar!!.title)
        val products = detail.findViewById<RecyclerView>(com.torlanix.module.infomodule.R.id.infomodule_detail_recyclerview)
        // The products arrive after the article, so this waits on the second product's title
        // before reading both titles in order.
        assertTrue(settle(products) { products.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.product_card_title)?.text == "Canvas tote bag" })
        assertEquals(listOf("Linen shirt", "Canvas tote bag"), texts(products, R.id.product_card_title))
    }

    /** A phone-sized screen, on which the first page of albums fills more than the list. */
    @Test
    @Config(qualifiers = "w400dp-h700dp")
    fun albumListOpensFromItsLinkAndLoadsTheNextPageAtTheEnd() {
        // The link goes to WelcomePageActivity, which starts the list activity; the targetType and
        // fromPage query values pick what is listed and the toolbar title, Albums here.
        val link = Intent(ApplicationProvider.getApplicationContext(), WelcomePageActivity::class.java)
            .setData(Uri.parse("torlanix://shop/v2/infomodule/list?targetType=Album&fromPage=Albums"))
        val opened = shadowOf(AppStart.launchMain(link)).nextStartedActivity
        assertEquals(InfoModuleListActivity::class.java.name, opened.component?.className)
        // visible() attaches the window so the list has a real size; on this 700dp-high screen the
        // first page of 10 albums does not fit, so scrolling is needed to reach its end.
        val activity = Robolectric.buildActivity(InfoModuleListActivity::class.java, opened).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(com.torlanix.module.infomodule.R.id.info_module_recyclerview)
        assertTrue(settle(list) { list.adapter?.itemCount == 10 })
        assertEquals("Albums", activity.supportActionBar!!.title)

        // Scrolling far past the end reaches the last row and makes the list load its next page;
        // the count going from 10 to 12 shows a second page of two albums.
        list.scrollBy(0, 100_000)
        assertTrue(settle(list) { list.adapter?.itemCount == 12 })
        // A second scroll brings the new last row, position 11, into view so that its holder
        // exists.
        list.scrollBy(0, 100_000)
        assertTrue(settle(list) { list.findViewHolderForAdapterPosition(11) != null })
        assertEquals("Lookbook 1", list.findViewHolderForAdapterPosition(11)!!.itemView.findViewById<TextView>(R.id.infomodule_item_title).text)
    }

    @Test
    fun hotSaleTabRanksTheWeeksBestSellersAndAPictureOpensItsProductPage() {
        val main = AppStart.launchMain()
        val tab = openTab<HotSaleRankingFragment>(main, 1)
        val list = tab.requireView().findViewById<RecyclerView>(R.id.hot_sale_ranking_recyclerview)
        // Waits for five items and for the fifth row's title to be filled, since titles can be
        // bound after the count is set.
        assertTrue(settle(list) { list.adapter?.itemCount == 5 && list.findViewHolderForAdapterPosition(4)?.itemView?.findViewById<TextView>(R.id.product_card_title)?.text?.isNotEmpty() == true })
        assertEquals(listOf("Canvas tote bag", "Cast-iron pan", "Linen shirt", "Bamboo cutting board", "Wool scarf"), texts(list, R.id.product_card_title))
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The first row's rank image must come from the rank-one drawable, compared through the
        // resource id that the shadow recorded.
        assertEquals(
            com.torlanix.module.hotsale.R.drawable.icon_common_rank01,
            shadowOf(first.findViewById<ImageView>(com.torlanix.module.hotsale.R.id.hot_sale_rank_img).drawable).createdFromResId,
        )

        // Tapping the picture starts the product page with the first ranked sale page id, 102.
        first.findViewById<ImageView>(R.id.product_card_image).performClick()
        val productPage = shadowOf(main).nextStartedActivity
        assertEquals("com.torlanix.product.ProductPageActivity", productPage.component?.className)
        assertEquals(102, productPage.getIntExtra("salePageId", 0))
    }

    @Test
    fun hotSaleScreenShowsItsRankingAgainAfterTheBackStackAndAFailedPullStopsTheSpinner() {
        val link = Intent(ApplicationProvider.getApplicationContext(), WelcomePageActivity::class.java)
            .setData(Uri.parse("torlanix://shop/v2/hotsale"))
        val opened = shadowOf(AppStart.launchMain(link)).nextStartedActivity
        assertEquals(HotSaleRankingActivity::class.java.name, opened.component?.className)
        val activity = Robolectric.buildActivity(HotSaleRankingActivity::class.java, opened).setup().visible().get()
        val ranking = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as HotSaleRankingFragment
        // Replacing the ranking with an empty Fragment on the back stack and popping it at once
        // destroys the ranking's view and creates it again; the wait below checks that the new
        // list fills again.
        activity.supportFragmentManager.beginTransaction().replace(R.id.content_frame, Fragment()).addToBackStack(null).commit()
        activity.supportFragmentManager.executePendingTransactions()
        activity.supportFragmentManager.popBackStackImmediate()
        // The list is looked up again from the fragment's new view, because the old view is gone
        // after the back-stack trip.
        val list = ranking.requireView().findViewById<RecyclerView>(R.id.hot_sale_ranking_recyclerview)
        assertTrue(settle(list) { list.adapter?.itemCount == 5 && list.findViewHolderForAdapterPosition(0) != null })

        // With the server stopped the refresh request fails; the spinner is switched on by hand
        // and onRefresh called directly, and the failure path must switch it off.
        server.stop()
        // The cast requires the fragment's root view to be the SwipeRefreshLayout itself.
        val refresh = ranking.requireView() as SwipeRefreshLayout
        refresh.isRefreshing = true
        ranking.onRefresh()
        assertTrue(settle { !refresh.isRefreshing })
    }

    @Test
    fun graphQlErrorsBecomeTheBffDisplayCodeError() {
        // With the shops list emptied, the GraphQL answers carry errors, which the repository must
        // turn into ApiErrorException with its own display code.
        server.data["shops"] = JsonArray(emptyList())
        // runCatching captures whatever runBlocking throws; the cast fails the test if nothing or
        // another type was thrown.
        val error = runCatching { runBlocking { InfoModuleRecommendRepo().fetchRecommendList() } }.exceptionOrNull()
        assertEquals("BFF 052 01", (error as ApiErrorException).displayCode)

        // The list activity is started directly with arguments from the provider's BundleBuilder,
        // and its failed load must show an alert with the list's display code, 02, not the
        // repository's 01.
        val list = Intent(ApplicationProvider.getApplicationContext(), InfoModuleListActivity::class.java)
            .putExtras(InfoModuleListArgumentProvider.BundleBuilder().setTargetType("Video").setFromPage("Videos").build())
        Robolectric.buildActivity(InfoModuleListActivity::class.java, list).setup()
        assertTrue(settle { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        assertEquals("BFF 052 02", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }
}
