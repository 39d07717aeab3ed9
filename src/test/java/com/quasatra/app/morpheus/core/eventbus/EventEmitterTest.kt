/*
 * Tests channel routing on the shared EventEmitter object. Two subscribers on one channel, each
 * filtering by event type, receive only their own type, and the channel's debug record keeps a
 * bounded number of actions.
 */
package com.quasatra.app.morpheus.core.eventbus

import com.quasatra.app.morpheus.model.EventPayload
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test

class EventEmitterTest {
    @Test
    fun publishReachesOnlySubscriberOfThatEvent() = runBlocking {
        val channel = "event-emitter-test"
        val clicks = mutableListOf<EventPayload>()
        val scrolls = mutableListOf<EventPayload>()
        val onClick: suspend (EventPayload) -> Unit = { clicks += it }
        val onScroll: suspend (EventPayload) -> Unit = { scrolls += it }
        // UNDISPATCHED makes each launch run until subscribeWithChannel suspends, so both
        // subscriptions exist before the publishes below.
        val jobs = listOf(
            launch(start = CoroutineStart.UNDISPATCHED) {
                EventEmitter.subscribeWithChannel(channel, SubscribeOption(listOf("CLICK"), "click test"), onClick)
            },
            launch(start = CoroutineStart.UNDISPATCHED) {
                EventEmitter.subscribeWithChannel(channel, SubscribeOption(listOf("SCROLL"), "scroll test"), onScroll)
            },
        )

        EventEmitter.publish(channel, EventPayload("CLICK", mapOf("id" to 1)))
        EventEmitter.publish(channel, EventPayload("SCROLL"))
        // SCROLL is published after CLICK, so the test waits only until scrolls fills before
        // checking both lists.
        withTimeout(5_000) { while (scrolls.isEmpty()) delay(10) }

        assertEquals(listOf(EventPayload("CLICK", mapOf("id" to 1))), clicks)
        assertEquals(listOf(EventPayload("SCROLL")), scrolls)
        // The channel's debug log keeps the newest actions only.
        repeat(150) { EventEmitter.publish(channel, EventPayload("SCROLL")) }
        // After 2 + 150 publishes, 100 actions remain, which shows the record is capped at 100.
        assertEquals(100, EventEmitter.getDebugInfo().channels.single { it.channelName == channel }.actions.size)
        EventEmitter.unsubscribeWithChannel(channel, onClick)
        EventEmitter.unsubscribeWithChannel(channel, onScroll)
        // EventEmitter is a shared object, so the listeners are unsubscribed and their coroutines
        // cancelled, keeping them out of later tests.
        jobs.forEach { it.cancel() }
    }
}
