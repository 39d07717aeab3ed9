package com.quasatra.app.morpheus.debug

/**
 * One logged action on a channel.
 *
 * @property time epoch milliseconds.
 * @property type "publish" or "subscribe".
 * @property to the event types concerned: the published event, or the subscriber's targets.
 */
data class ChannelAction(
    val time: Long,
    val type: String,
    val to: List<String>,
    val payload: Any?,
) {
    /**
     * The event types of [to], comma-joined.
     */
    val eventName: String
        get() = to.joinToString(",")
}
