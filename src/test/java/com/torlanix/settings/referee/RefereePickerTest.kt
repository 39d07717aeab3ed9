/*
 * Robolectric tests of choosing a referee, against the ShopServer from AppStart.server(): the
 * store list, the employee list of one store, the confirm dialog, and the side bar row that shows
 * the pick. openStoreList opens the store list by route meta with LocationRefereeListFragmentArgs
 * and builds the started RouteFragmentActivity. With selectLocationOnly false, a store click leads
 * to a confirm dialog that binds the store. With true, the click starts the employee list as
 * another activity, which the tests build from the next started intent. Dialogs are read through
 * ShadowAlertDialog, and results are checked in the server's refereeBindings and in NySetting.
 */
package com.torlanix.settings.referee

import android.app.AlertDialog
import android.content.DialogInterface
import android.location.LocationManager
import android.webkit.CookieManager
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.AppStart
import com.torlanix.IdManager
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.router.args.ContentRedirectUtils
import com.torlanix.base.router.args.LocationRefereeListFragmentArgs
import com.torlanix.data.model.referee.RefereeLocationListInfo
import com.torlanix.navigationpage.NavigationPageActivity
import com.torlanix.nineyirouter.RouteFragmentActivity
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.LocationRefereeListFragmentEntryObj
import com.torlanix.settings.NySetting
import com.torlanix.stub.server.ShopServer
import com.torlanix.stub.server.text
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RefereePickerTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Robolectric records the most recently shown alert; the result is null before any alert has
     * been shown.
     */
    private fun latestAlert(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    /** Opens the store list the way the side bar and the settings do, and waits for the server's stores. */
    private fun openStoreList(selectLocationOnly: Boolean): RouteFragmentActivity {
        val main = AppStart.launchMain()
        ContentRedirectUtils.toRouteMeta(
            NyRouteDestinations, LocationRefereeListFragmentEntryObj.key, LocationRefereeListFragmentArgs(selectLocationOnly).toBundle()
        ).navigate(main)
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // A missing adapter counts as zero rows, so the wait keeps polling until the adapter is
        // set and holds at least two rows.
        assertTrue(AppStart.waitUntil { page.findViewById<ListView>(android.R.id.list).adapter?.count ?: 0 > 1 })
        return page
    }

    private fun click(list: ListView, name: String) {
        // Finds the row whose item's store Name matches; a null item gives a null Name and is
        // passed over, and first() throws NoSuchElementException when no store has that name.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as RefereeLocationListInfo?)?.Name == name }
        // performItemClick needs a row view, so one built by getView with no recycled view is
        // passed, together with the position and the adapter's id, to the item click listener.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    @Test
    fun bindingAStoreIsRecordedByTheServerAndItsNameKept() {
        // location on and the shop's nearest store first: a cleared search lists the stores by distance again
        // (no fix yet: from (0, 0), Kaohsiung is the nearest; Taipei, first in the server's order, has no coordinates)
        val shop = server.data.list("shops").first()
        // Only one shop is left, a copy of the first with IsRefereeNearestLocationEnabled set;
        // location is then reported as enabled.
        server.data["shops"] = JsonArray(listOf(JsonObject(shop + ("IsRefereeNearestLocationEnabled" to JsonPrimitive(true)))))
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        val page = openStoreList(selectLocationOnly = false)
        val search = page.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(R.id.referee_search).actionView as SearchView
        // With submit false, setQuery only changes the text, which reaches the list through the
        // query-text listener; typing and then clearing the query makes the list filter and then
        // rebuild.
        search.setQuery("taipei", false)
        search.setQuery("", false)
        val list = page.findViewById<ListView>(android.R.id.list)
        assertEquals("Kaohsiung Harbour Store", (list.adapter.getItem(1) as RefereeLocationListInfo).Name)
        click(list, "Taipei Main Store")
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The screen finishing marks the binding as done; single() then fails unless the server
        // stored exactly one binding.
        assertTrue(AppStart.waitUntil { page.isFinishing })
        val binding = server.data.list("refereeBindings").single()
        // Both fields are compared in one assert as pairs: the device's GUID from IdManager, and
        // LocationId 3, the id that the clicked Taipei store carries in the server's data.
        assertEquals(IdManager().getGuid() to "3", binding.text("Guid") to binding.text("LocationId"))
        // The chosen store's name is kept on the device in NySetting.
        assertEquals("Taipei Main Store", NySetting(page).getRefereeLocationName())
    }

    @Test
    fun anEmployeeTheServerDoesNotKnowShowsItsRefusal() {
        val stores = openStoreList(selectLocationOnly = true)
        click(stores.findViewById(android.R.id.list), "Taipei Main Store")
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(stores).nextStartedActivity).setup().get()
        val list = page.findViewById<ListView>(android.R.id.list)
        assertTrue(AppStart.waitUntil { list.adapter?.count == 2 })
        // The employees are removed only after the list has loaded, so the list still shows them
        // but the server no longer knows them when the pick is sent.
        server.data["refereeEmployees"] = JsonArray(emptyList())

        list.performItemClick(list.adapter.getView(0, null, list), 0, list.adapter.getItemId(0))
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until the latest alert's message is the refusal text, which replaces the confirm
        // dialog as the latest alert.
        assertTrue(AppStart.waitUntil { latestAlert()!!.findViewById<TextView>(android.R.id.message)?.text == "This referee cannot be found." })
        // A refusal stores no binding and leaves the employee screen open for another pick.
        assertTrue(server.data.list("refereeBindings").isEmpty() && !page.isFinishing)
    }

    @Test
    fun aMembersPickedRefereeShowsInTheSideBarsRefereeRow() {
        val stores = openStoreList(selectLocationOnly = true)
        // The member is signed in twice before the pick: by the API cookie, and by the member code
        // in NySetting.
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "auth=member-M0001")
        NySetting(stores).setMemberCode("M0001")
        click(stores.findViewById(android.R.id.list), "Taipei Main Store")
        val page = Robolectric.buildActivity(RouteFragmentActivity::class.java, shadowOf(stores).nextStartedActivity).setup().get()
        val list = page.findViewById<ListView>(android.R.id.list)
        assertTrue(AppStart.waitUntil { list.adapter?.count == 2 })
        list.performItemClick(list.adapter.getView(0, null, list), 0, list.adapter.getItemId(0))
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppStart.waitUntil { page.isFinishing })

        // The side bar opens from the finished employee page through its deep link, and is built
        // from the started intent.
        NaviClassifierProvider.getClassifier()!!.parse("torlanix://shop/v2/sidebar")!!.navigate(page)
        val side = Robolectric.buildActivity(NavigationPageActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        val rows = side.findViewById<RecyclerView>(R.id.sidebar_recycler_view)
        // Lays the side bar out in a tall 1080×8000 box on every call so that its rows exist, then
        // matches a child by its text; every child must be a TextView, or the cast throws.
        fun row(title: String) = rows.apply { measure(0, 0); layout(0, 0, 1080, 8000) }.let { r -> (0 until r.childCount).map(r::getChildAt) }
            .firstOrNull { (it as TextView).text == title }
        // The referee row may appear only after a later load, so it is polled for before the
        // click.
        assertTrue(AppStart.waitUntil { row("My referee") != null })
        row("My referee")!!.performClick()
        // Tapping the row shows an alert that names both the picked employee and the store.
        assertTrue(AppStart.waitUntil { latestAlert()?.findViewById<TextView>(android.R.id.message)?.text == "Your referee is Mei Lin at Taipei Main Store." })
    }
}
