/*
 * Checks a member's favourites over GraphQL against a stub shop server, with an auth cookie for
 * one member set in setUp. The first test runs the generated FavoriteListQuery directly and covers
 * list order, nullable scalars, an enum value the app does not know, a fragment's __typename, a
 * custom time scalar and a metafields map. The second test opens the side bar's trace list and
 * polls its adapter until the same favourites appear by name.
 */
package com.torlanix.graphql

import android.webkit.CookieManager
import android.widget.ListView
import com.torlanix.AppStart
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.base.api.GraphQLApiClient
import com.torlanix.graphql.api.FavoriteListQuery
import com.torlanix.graphql.api.type.PriceDisplayType
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.stub.server.ShopServer
import com.torlanix.utils.ActivityNavUtils
import kotlinx.coroutines.runBlocking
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
class FavoriteListQueryTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
        // The cookie is set for the stub's base URL before any request, so the query is answered
        // for that member.
        CookieManager.getInstance().setCookie(server.baseUrl, "auth=member-M0001")
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun theQueryReadsTheMembersFavouritesWithTheirFragmentsAndScalars() {
        // runBlocking waits for the suspend call, and dataOrThrow ends the test with an exception
        // if no data came back.
        val favorites = runBlocking { GraphQLApiClient.executeQuery(FavoriteListQuery(1)) }.dataOrThrow().favorite!!
        // Favourites come back in the server's order, 102 before 101, so index 1 is the shirt.
        assertEquals(listOf(102, 101), favorites.map { it.salePageId })
        val shirt = favorites[1]
        // Price is a nullable Double, compared here with zero tolerance.
        assertEquals(1280.0, shirt.price!!, 0.0)
        assertEquals(PriceDisplayType.Normal, shirt.priceDisplayType)
        // an enum value the app does not know is read, as UNKNOWN__
        assertEquals(PriceDisplayType.UNKNOWN__, favorites[0].priceDisplayType)
        val tag = shirt.displayTags!!.single()
        assertEquals("DisplayTagGroup", tag.__typename)
        // startTime is read through a custom scalar, and its epochMillis is compared as an exact
        // number.
        assertEquals(1767225600000, tag.displayTag.keys!!.single()!!.startTime!!.epochMillis)
        assertEquals("Spring 20% off", shirt.promotionPrices!!.single().promotionPrice.label)
        assertEquals("linen", shirt.metafields!!.fields["material"])
    }

    @Test
    fun theSideBarsTraceListShowsTheMembersFavourites() {
        val main = AppStart.launchMain()
        // The cookie is set again, once the app is up, for the URL that ApiClients reports, which
        // the trace list's requests use.
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")
        ActivityNavUtils.toTraceSalePageList().navigate(main)
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = page.findViewById<ListView>(R.id.sidebar_screen_list)
        // Rows are compared by each adapter item's toString, not by their views; an unset adapter
        // counts as zero rows.
        fun rows(): List<String> = (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it).toString() }
        assertTrue(AppStart.waitUntil { rows() == listOf("Canvas tote bag", "Linen shirt") })
    }
}
