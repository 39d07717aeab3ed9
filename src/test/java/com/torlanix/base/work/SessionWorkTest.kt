package com.torlanix.base.work

import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.torlanix.AppStart
import com.torlanix.IdManager
import com.torlanix.WelcomePageActivity
import com.torlanix.base.api.LoginApiClient
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.utils.DeepLinkActionParser
import com.torlanix.stub.server.ShopServer
import com.torlanix.stub.server.text
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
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
class SessionWorkTest {
    private lateinit var server: ShopServer
    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Before
    fun setUp() {
        server = AppStart.server()
        server.data["announcements"] = JsonArray(emptyList())
        server.data["popupAds"] = JsonArray(emptyList())
        // Must come before any launch, so that work the app enqueues goes to this test WorkManager
        // and runs on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @After
    fun tearDown() = server.stop()

    /** The unique work [name] once it has finished, letting its constraints be met meanwhile. */
    /** The unique work [name]'s last run once it is finished; a run whose id is in [before] doesn't count. */
    private fun finished(name: String, before: Set<java.util.UUID> = emptySet()): WorkInfo? {
        var info: WorkInfo? = null
        AppStart.waitUntil {
            // lastOrNull takes the newest run of the unique work; a run whose id was recorded
            // before the call is ignored, so a second link does not see the first link's result.
            info = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().lastOrNull()?.takeIf { it.id !in before }
            // Constraints are met again on every poll, so work waiting on a condition such as a
            // network connection is not held back.
            info?.let { WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(it.id) }
            // isFinished is true for succeeded, failed and cancelled runs alike.
            info?.state?.isFinished == true
        }
        // After the default ten seconds this is the last run seen even if it is unfinished, or
        // null if no run appeared.
        return info
    }

    @Test
    fun sessionEndedCodeLogsTheMemberOut() {
        // The session record matches this device's Guid and is marked ended, which is what the
        // keep-alive call reports back.
        server.data["memberSessions"] = JsonArray(listOf(buildJsonObject {
            put("Guid", IdManager().getGuid())
            put("MemberCode", "M0002")
            put("Ended", true)
        }))
        CookieManager.getInstance().setCookie(server.baseUrl, "auth=member-token")
        assertTrue(LoginStatusHelper.isLogin())

        AppStart.launchMain() // the home page's calls, while logged in, keep the session alive
        assertEquals(WorkInfo.State.SUCCEEDED, finished("session_manager_keep_alive")?.state)
        assertTrue(AppStart.waitUntil { !LoginStatusHelper.isLogin() })
        assertTrue(WorkManager.getInstance(context).getWorkInfosByTag(EndSessionWorker::class.java.name).get().isNotEmpty())
        // With the logout flag on, the caller gets the session-ended answer as a 503.
        assertEquals(503, runBlocking { LoginApiClient.keepAlive() }?.code())
    }

    private fun openRefereeLink(clickedMsAgo: Long): WorkInfo? {
        // clickTime is the current time minus the given age, so the link appears to have been
        // tapped that many milliseconds ago.
        val link = "torlanix://shop/referee?action=bindReferee&locationId=3&employeeId=7&clickTime=${System.currentTimeMillis() - clickedMsAgo}"
        val before = WorkManager.getInstance(context).getWorkInfosForUniqueWork(DeepLinkActionParser.REFEREE_WORK).get().map { it.id }.toSet()
        val welcome = Robolectric.buildActivity(WelcomePageActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        AppStart.waitUntil { shadowOf(welcome).peekNextStartedActivity() != null }
        return finished(DeepLinkActionParser.REFEREE_WORK, before)
    }

    @Test
    fun refereeLinkOlderThanADayFailsAndAFreshOneBinds() {
        // 25 hours old is over the one-day limit, so the work fails with that reason and nothing
        // is bound; one minute old succeeds below.
        val stale = openRefereeLink(25 * 3600_000L)
        assertEquals(WorkInfo.State.FAILED, stale?.state)
        assertEquals("over one day", stale?.outputData?.getString("reason"))
        assertTrue(server.data.list("refereeBindings").isEmpty())

        assertEquals(WorkInfo.State.SUCCEEDED, openRefereeLink(60_000L)?.state)
        assertEquals(IdManager().getGuid(), server.data.list("refereeBindings").single().text("Guid"))
    }
}
