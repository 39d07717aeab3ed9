/*
 * Every test starts from a fresh app made Ready in setUp and stopped by EngineTest's stopApp. Each
 * test publishes to a unit's channel through publish, waits with a ChannelRecorder for the unit's
 * reply type, and polls storeValue where the unit also writes the data store. Polling is used
 * because the store write can land after the reply. The units covered are the clock, cookies,
 * data-store operations, URL encoding, query reading and link replacement, the timer, the HTTP
 * client and the page extension parser.
 */
package com.quasatra.app.morpheus.machine

import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.EventPayload
import io.ktor.http.Url
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/**
 * Each processor unit of the stand-in server's init config (and the home page's extension
 * parser), driven by its bound event on the app's event bus.
 */
class ProcessorUnitTest : EngineTest() {

    /**
     * A new app for every test, so state left by one unit cannot leak into the next test.
     */
    @Before
    fun setUp() = runBlocking {
        app = newApp(server)
        app.startReady()
    }

    /**
     * Wraps type and payload in an EventPayload and publishes it on channel; the payload defaults
     * to empty for events that carry none.
     */
    private suspend fun publish(channel: String, type: String, payload: Map<String, Any?> = emptyMap()) =
        app.appGlobal.eventEmitter.publish(channel, EventPayload(type, payload))

    @Test
    fun dateTimeStoresTheTime() = runBlocking {
        val clock = ChannelRecorder(app, "clock")
        val before = System.currentTimeMillis()
        publish("clock", "GET_NOW")

        // The app's init action asks for the time too, and either answer may be the one stored: wait for a time from
        // this test's window in the store, then for the GOT_NOW that carried it.
        val stored = poll { app.storeValue("clock.now")?.jsonPrimitive?.long?.takeIf { it >= before } }
        clock.next("GOT_NOW") { it.payload["data"] == stored }
        clock.close()
    }

    @Test
    fun cookieIsWrittenAndReadBack() = runBlocking {
        val cookies = ChannelRecorder(app, "cookie")
        publish("cookie", "SET_COOKIE", mapOf("data" to mapOf("key" to "visitor", "value" to "v-42", "minutes" to "30")))
        cookies.next("SET_COOKIE_AFTER")
        assertEquals("v-42", app.appGlobal.cookiesStorage.get(Url("https://shop.test/")).single { it.name == "visitor" }.value)

        publish("cookie", "GET_COOKIE", mapOf("key" to "visitor"))

        // GET_COOKIE answers with the value in its _AFTER event and also writes it under
        // cookie.visitor in the store.
        assertEquals(JsonPrimitive("v-42"), cookies.next("GET_COOKIE_AFTER").payload["value"])
        poll { app.storeValue("cookie.visitor")?.takeIf { it == JsonPrimitive("v-42") } }

        // Without minutes it is a session cookie, written all the same.
        publish("cookie", "SET_COOKIE", mapOf("data" to mapOf("key" to "tab", "value" to "teas")))
        cookies.next("SET_COOKIE_AFTER")
        // single also requires exactly one cookie named tab.
        assertEquals("teas", app.appGlobal.cookiesStorage.get(Url("https://shop.test/")).single { it.name == "tab" }.value)
        cookies.close()
    }

    @Test
    fun dataStoreHandlerForwardsEachOperation() = runBlocking {
        val store = ChannelRecorder(app, "store")
        // The short event types (SET, PUSH, INSERT, DELETE, EMPTY) get replies named after the
        // store operation, such as SET_DATA_AFTER.
        publish("store", "SET", mapOf("path" to "cart.count", "value" to 2))
        store.next("SET_DATA_AFTER")
        poll { app.storeValue("cart.count")?.takeIf { it == JsonPrimitive(2) } }

        publish("store", "PUSH", mapOf("path" to "cart.items", "value" to "p1"))
        store.next("PUSH_ARRAY_DATA_AFTER")
        poll { app.storeValue("cart.items")?.takeIf { it == JsonArray(listOf(JsonPrimitive("p1"))) } }

        publish("store", "INSERT", mapOf("path" to "cart.items", "value" to "p0", "index" to 0))
        store.next("INSERT_ARRAY_DATA_AFTER")
        // INSERT of p0 at index 0 into [p1] gives [p0, p1].
        poll { app.storeValue("cart.items")?.takeIf { it == JsonArray(listOf(JsonPrimitive("p0"), JsonPrimitive("p1"))) } }

        publish("store", "DELETE", mapOf("path" to "cart.count"))
        store.next("DELETE_DATA_AFTER")
        // DELETE removes the key, so the check is that cart has no count at all, not that count is
        // null.
        poll { app.storeValue("cart")?.jsonObject?.takeIf { "count" !in it } }

        publish("store", "EMPTY", mapOf("path" to "cart.items"))
        store.next("EMPTY_DATA_AFTER")
        // EMPTY on an array leaves it present but empty: [p0, p1] becomes [].
        poll { app.storeValue("cart.items")?.takeIf { it == JsonArray(emptyList()) } }
        store.close()
    }

    @Test
    fun urlParserEncodesAndReadsQueries() = runBlocking {
        val links = ChannelRecorder(app, "links")
        publish("links", "ENCODE", mapOf("link" to "green tea&cake"))
        // The space becomes %20 and & becomes %26, as in JavaScript's encodeURIComponent.
        assertEquals(JsonPrimitive("green%20tea%26cake"), links.next("ENCODE_URI_COMPONENT_AFTER").payload["data"])

        // Asked for id, tag and none: the repeated tag gives its first value, x, and none, which
        // is absent from the URL, is left out, giving {id:"7", tag:"x"}.
        publish("links", "QUERY", mapOf("url" to "https://shop.test/p?id=7&tag=x&tag=y", "searchParams" to listOf("id", "tag", "none")))

        val expected = json.parseToJsonElement("""{"id":"7","tag":"x"}""")
        assertEquals(expected, links.next("GET_QUERY_STRING_AFTER").payload["data"])
        poll { app.storeValue("links.result")?.takeIf { it == expected } }

        // A malformed pattern gives no result but its done notice, and the next link is still replaced.
        val system = ChannelRecorder(app, "system")
        publish("links", "REPLACE", mapOf("data" to mapOf("originLink" to "https://shop.test/p/7", "pattern" to "(", "replaceValue" to "x")))
        // The malformed pattern's REPLACE_LINK_AFTER is awaited on system. system is closed before
        // the next replace, whose result is read from links.
        system.next("REPLACE_LINK_AFTER")
        system.close()
        publish("links", "REPLACE", mapOf("data" to mapOf("originLink" to "https://shop.test/p/7", "pattern" to "/p/(\\d+)", "replaceValue" to "/SalePage/Index/$1")))
        assertEquals(JsonPrimitive("https://shop.test/SalePage/Index/7"), links.next("REPLACE_LINK_AFTER").payload["data"])
        links.close()
    }

    @Test
    fun timerFiresAfterItsDelayUnlessCleared() = runBlocking {
        val timer = ChannelRecorder(app, "timer")
        val start = System.currentTimeMillis()
        publish("timer", "DELAY", mapOf("delayTime" to 100))
        timer.next("DELAY_DONE")
        // Measured from before the publish, so the elapsed time must be at least the 100 ms delay.
        assertTrue(System.currentTimeMillis() - start >= 100)

        // Set and clear are separate handlers, so the clear comes a moment later, as from a person.
        publish("timer", "DELAY", mapOf("delayTime" to 300))
        delay(50)
        publish("timer", "CANCEL_DELAY")
        // The 300 ms timer is cleared after 50 ms, and 800 ms is well past the remaining 250 ms,
        // so silence means it was cleared.
        assertFalse(timer.arrivesWithin("DELAY_DONE", 800))

        // A second set replaces the first, so one clear stops them both.
        publish("timer", "DELAY", mapOf("delayTime" to 600))
        delay(50)
        publish("timer", "DELAY", mapOf("delayTime" to 600))
        delay(50)
        publish("timer", "CANCEL_DELAY")
        // 1000 ms covers both 600 ms timers, which were set 50 ms apart, with room to spare.
        assertFalse(timer.arrivesWithin("DELAY_DONE", 1000))
        timer.close()
    }

    @Test
    fun httpClientStoresTheServersAnswer() = runBlocking {
        val catalog = ChannelRecorder(app, "catalog")
        publish("catalog", "LOAD_PRODUCTS", mapOf("categoryId" to "drinks", "order" to "desc"))

        // The server's answer reports total 3 and lists p4 before p1; the same object is then
        // expected under catalog.products.
        val answer = catalog.next("PRODUCTS_LOADED").payload["data"] as JsonObject
        assertEquals(JsonPrimitive(3), answer["total"])
        assertEquals(listOf("p4", "p1"), answer.getValue("items").jsonArray.map { it.jsonObject.getValue("id").jsonPrimitive.content })
        poll { app.storeValue("catalog.products")?.takeIf { it == answer } }
        catalog.close()
    }

    @Test
    fun extensionParserRewritesThePageConfig() = runBlocking {
        // The extension drops the hero for VIP members.
        app.appGlobal.extensionRunner.setScript(
            """
            globalThis.oracleScript = {
              runExtension: function (runEnv, audience, config) {
                var copy = structuredClone(config);
                if (audience.memberCollectionIdList.indexOf("vip") >= 0) {
                  copy.page.component = copy.page.component.filter(function (id) { return id !== "hero"; });
                }
                return JSON.stringify(copy);
              }
            };
            """
        )
        // The script is set before the route opens. PARSE_EXTENSION below carries the member list
        // with vip, which is echoed in its _AFTER event.
        val page = openRoute("home", "/")
        val home = ChannelRecorder(app, "home")

        publish("home", "PARSE_EXTENSION", mapOf("memberCollectionIdList" to listOf("vip")))

        assertEquals(JsonArray(listOf(JsonPrimitive("vip"))), home.next("PARSE_EXTENSION_AFTER").payload["memberCollectionIdList"])
        home.next("ADD_COMPONENT_AFTER")
        // Polls until the refs equal this exact set. home.hero is missing from it, as the script
        // removes hero when the audience includes vip.
        poll { page.context.componentRefs.keys.takeIf { it == setOf("home.member-bar", "home.gallery", "home.product-list", "home.cart-card-shirt", "home.cart-card-backpack") } }
        home.close()
    }

}
