/*
 * Checks the custom-page CMS flow at two levels against a stub shop server that each test starts
 * in setUp and stops in tearDown. The first test runs the parser factory alone, turning a raw JSON
 * module array into typed module data, and checks both the parsed fields and the defaults filled
 * in for missing values. The second test sends a custom-page link through the app's navigation
 * classifier and builds the resulting RouteFragmentActivity. It then polls the window's text until
 * the module that loads last appears, and checks the remaining modules, the title and the retry
 * button.
 */
package com.torlanix.cms

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonParser
import com.torlanix.AppStart
import com.torlanix.R
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.data.model.cms.model.data.CmsBlogB
import com.torlanix.data.model.cms.model.data.CmsBlogList
import com.torlanix.data.model.cms.model.data.CmsHeaderB
import com.torlanix.data.model.cms.model.data.CmsStaffBoard
import com.torlanix.data.model.cms.parser.CmsDataParserFactory
import com.torlanix.nineyirouter.RouteFragmentActivity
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

@RunWith(RobolectricTestRunner::class)
class CustomPageFragmentTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        // The stub is kept in a field so that tearDown can stop it after each test.
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun theParsersFillEachModulesDataAndItsDefaults() {
        // Five modules: the first blog module holds a null item and a picture item with no image
        // object, the second blog module has empty contents and no button URL, the board keeps its
        // rows in a top-level data array, and the last type is one the factory has no parser for.
        val modules = JsonParser.parseString("""[
            {"type": "HeaderB", "moduleKey": "h", "attributes": {"banner": {"materials": [{"imageKey": "a.png", "naviUrl": "/x", "size": {"height": 50, "width": 100}}]}}},
            {"type": "BlogA", "moduleKey": "a", "attributes": {"items": [null, {"articleTitle": "T", "mediaType": "picture", "image": {"key": "b.png"}},
                {"articleTitle": "V", "mediaType": "picture"}]}},
            {"type": "BlogB", "attributes": {"detail": {"contents": ""}}},
            {"type": "BoardA", "attributes": {"board": {"forwardUrl": "/more"}}, "data": [{"id": "s1", "staffName": "Mei"}]},
            {"type": "Unknown", "attributes": {}}]""").asJsonArray
        // The second argument is the image host prefix; relative keys such as a.png come back
        // joined to it, as the URL assertions below show.
        val parsed = CmsDataParserFactory.parsePage(modules, "https://cdn/")
        // Five modules go in and four come out, because the Unknown type is dropped; the other
        // modules keep their order, which the indexed casts below rely on.
        assertEquals(4, parsed.size)
        val header = parsed[0].data as CmsHeaderB
        // no carousel: two placeholders of 100x57; banners take the image path and their size
        assertEquals(listOf(100, 100), header.carouselItems.map { it.imgWidth })
        assertEquals("https://cdn/a.png", header.items.single().imgUrl)
        assertEquals(50, header.items.single().imgHeight)
        val blog = parsed[1].data as CmsBlogList
        // The null item is skipped, so two titles remain from three entries; the picture item
        // without an image object gets a null imageInfo rather than a URL.
        assertEquals(listOf("T", "V"), blog.blogItemList.map { it.articleTitle })
        assertEquals("https://cdn/b.png", blog.blogItemList[0].imageInfo!!.imageUrlMobile)
        assertNull(blog.blogItemList[1].imageInfo)
        val blogB = parsed[2].data as CmsBlogB
        // An empty contents string is replaced by default text, and the missing button URL becomes
        // an empty string rather than null.
        assertTrue(blogB.detail.contents.contains("Our story") && blogB.detail.buttonUrl == "")
        val board = parsed[3].data as CmsStaffBoard
        // The staff rows come from the module's data array, while forwardUrl comes from its
        // attributes.
        assertEquals("s1", board.dataList.single().id)
        assertEquals("/more", board.forwardUrl)
    }

    @Test
    fun aCmsLinkShowsThePagesBlogBoardAndHeaderModules() {
        val main = AppStart.launchMain()
        // Robolectric records the intent that navigate starts instead of launching it, so the next
        // line builds the page activity from that recorded intent.
        NaviClassifierProvider.getClassifier()!!.parse("torlanix://shop/V2/CustomPage/spring-lookbook")!!.navigate(main)
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Collects the text of every TextView under a view, depth first; it sees only views
        // attached at the moment it runs, so it must be called again after each wait.
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        // The page loads asynchronously; once the board heading shows, one snapshot of the text
        // serves the remaining checks.
        assertTrue(AppStart.waitUntil { "Staff picks" in texts(page.window.decorView) })
        val shown = texts(page.window.decorView)
        assertTrue(shown.containsAll(listOf("From our journal", "How we source our linen", "Our promise", "Mei Lin")))
        assertEquals("Spring lookbook", page.title)
        // The retry button stays hidden because the page loaded without error.
        assertEquals(View.GONE, page.findViewById<View>(R.id.retryButton).visibility)
    }
}
