/*
 * Routes events between named channels through one shared hot flow. publish emits an event only
 * when its channel has a registered listener whose target events match. Each subscriber collects
 * that same flow and keeps only its channel's matching events. channelListener is the registry
 * that gates publishing; subscribe and unsubscribe change it while holding a lock on the map.
 * Every publish and subscribe is also recorded in a capped per-channel log that getDebugInfo
 * copies.
 */
package com.quasatra.app.morpheus.core.eventbus

import com.quasatra.app.morpheus.getPlatform
import com.quasatra.app.morpheus.debug.ChannelAction
import com.quasatra.app.morpheus.debug.ChannelInfo
import com.quasatra.app.morpheus.debug.EventQueueInfo
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.misc.AtomicMutableList
import com.quasatra.app.morpheus.model.EventPayload
import io.ktor.util.collections.ConcurrentMap
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.datetime.Clock

object EventEmitter : IEventEmitter() {
    private val eventFlow = MutableSharedFlow<EventHolder>(
        replay = 0, // 有新訂閱者時，不發送歷史事件
        extraBufferCapacity = Int.MAX_VALUE, // 緩衝區最多保留 Int.MAX_VALUE 個事件
        onBufferOverflow = BufferOverflow.SUSPEND // 當緩衝區滿時，會暫停發佈者直到有空間
    )

    // Key為channelName, value為該Channel的監聽器列表
    internal val channelListener = ConcurrentMap<String, AtomicMutableList<EventFlowHolder>>()

    // Debug log, the newest MAX_CHANNEL_LOGS actions of each channel
    private const val MAX_CHANNEL_LOGS = 100
    /**
     * A deque is created the first time a channel is logged and is never removed, even after that
     * channel's last listener unsubscribes.
     */
    private val channelLogMap = ConcurrentMap<String, ArrayDeque<ChannelAction>>()

    /** 紀錄每個 channel 的事件投遞狀態 */
    private fun addChannelLogs(type: String, from: String, to: List<String>, payload: Any? = null) {
        val action = ChannelAction(
            time = Clock.System.now().toEpochMilliseconds(),
            type = type,
            to = to,
            payload = payload
        )
        val log = channelLogMap.computeIfAbsent(from) { ArrayDeque<ChannelAction>() }
        // Newest action first; callers on several threads share the deque.
        synchronized(log) {
            log.addFirst(action)
            // The newest entry is at the head, so when the 101st entry arrives the oldest one is
            // dropped from the tail.
            if (log.size > MAX_CHANNEL_LOGS) log.removeLast()
        }
    }

    internal fun getDebugInfo(): EventQueueInfo {
        val channelCount = channelListener.size
        // channelCount counts channels that have listeners now, while this list covers every
        // channel ever logged, so the two can differ. Each deque is copied under its own lock, so
        // a concurrent addChannelLogs cannot change it mid-copy.
        val actions = channelLogMap.map { (channelName, channelActions) ->
            ChannelInfo(channelName = channelName, actions = synchronized(channelActions) { channelActions.toList() })
        }
        return EventQueueInfo(channelCount = channelCount, channels = actions)
    }

    /**
     * 推送事件到指定通道
     * @param channelName 通道名稱
     * @param event 事件內容
     */
    override suspend fun publish(channelName: String, event: EventPayload) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] EventEmitter publish channelName = $channelName, EventPayload event = $event" }

        val listeners = channelListener[channelName]
        // Example: targetEvents ["login"] lets a "login" event through but not "logout", and ["*"]
        // lets any type through. A channel with no entry in channelListener emits nothing. The
        // event is emitted only once however many listeners match, and each collector then filters
        // it again.
        listeners?.any { it.targetEvents.any { targetEvent -> targetEvent == "*" || targetEvent == event.type } }?.let { isRun ->
            if (isRun) {
                addChannelLogs(type = "publish", from = channelName, to = listOf(event.type), payload = event.payload)
                eventFlow.emit(EventHolder(channelName, event))
            }
        }
    }

    override fun showChannelInfo() {
        DCLogger.log(LogLevel.Debug) { "[KERNEL] EventEmitter channel count total: ${channelListener.size}" }

        for ((channelName, listeners) in channelListener) {
            DCLogger.log(LogLevel.Debug) { "[KERNEL] \r\r channelMap name: [$channelName] | listener size: ${listeners.size}" }
            // This logs the hash code of the EventFlowHolder, not of the listener lambda.
            listeners.forEach { DCLogger.log(LogLevel.Debug) { "[KERNEL] \r\r    channel listener: ${it.hashCode()}" } }
        }
    }

    override suspend fun subscribeAll(callback: (event: EventPayload) -> Unit) {
        // No filter is applied, so this receives every event of every channel and suspends for as
        // long as collection runs.
        eventFlow.collectLatest { holder -> callback(holder.event) }
        runCatching {
            DCLogger.log(LogLevel.Error) { "[KERNEL] subscribeAll" }
        }
    }

    override suspend fun subscribeWithChannel(
        channelName: String,
        option: SubscribeOption,
        listener: suspend (event: EventPayload) -> Unit
    ) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] EventEmitter before subscribeWithChannel channelName = $channelName, listener = ${listener.hashCode()}, from = ${option.from}" }

        // 註冊新的監聽器 (under the lock that unsubscribe drops an emptied channel with)
        synchronized(channelListener) {
            // Registering before collection starts is what lets publish see this listener. Adding
            // the same listener twice stores two holders.
            channelListener.getOrPut(channelName) { AtomicMutableList() }
                .add(EventFlowHolder(option.targetEvents, listener))
        }

        // For subscribe, the log's to field holds the target events; for publish, it holds the
        // event type. The collector below uses the same match rule as publish.
        addChannelLogs(type = "subscribe", from = channelName, to = option.targetEvents)

        // 只處理此通道且符合目標事件的事件
        eventFlow
            .filter { holder ->
                holder.channelName == channelName &&
                    option.targetEvents.any { targetEvent -> targetEvent == "*" || targetEvent == holder.event.type }
            }
            .collect { holder -> listener(holder.event) }

        runCatching {
            DCLogger.log(LogLevel.Error) { "[KERNEL] EventEmitter runCatching" }
        }
    }

    /**
     * removeAll compares each holder's listener for equality, so duplicate registrations of one
     * listener are all removed.
     */
    override fun unsubscribeWithChannel(channelName: String, listener: suspend (event: EventPayload) -> Unit) {
        DCLogger.log(LogLevel.Info) { "[KERNEL] EventEmitter before unsubscribeWithChannel channelName = $channelName listener = ${listener.hashCode()}" }

        // 註銷監聽器
        synchronized(channelListener) { channelListener[channelName]?.let { listeners ->
            listeners.removeAll { it.listener == listener }
            // Dropping an emptied channel makes publish stop emitting for it.
            if (listeners.size == 0) {
                DCLogger.log(LogLevel.Info) { "[KERNEL] unsubscribeWithChannel size == 0 and channelName = $channelName" }
                channelListener.remove(channelName)
            }
        } }

        // In debug builds, the remaining channels and their listeners are logged after each
        // unsubscribe.
        if (getPlatform().isDebugBuild()) {
            showChannelInfo()
        }
    }
}
