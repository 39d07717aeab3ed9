package com.torlanix.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.AppStart
import com.torlanix.MainActivity
import com.torlanix.R
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3.ViewType
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.stub.server.ShopServer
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
        NaviClassifierProvider.getClassifier()!!.parse("torlanix://shop/v2/search?keyword=$word")!!.navigate(main)
        return Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun cardTitles(list: RecyclerView): List<String> {
        val adapter = list.adapter!!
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
        assertTrue(AppStart.waitUntil { cardTitles(list).isNotEmpty() })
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
    }
}
