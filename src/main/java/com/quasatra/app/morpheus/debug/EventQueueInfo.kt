package com.quasatra.app.morpheus.debug

/**
 * @property channelCount channels that have listeners now.
 * @property channels every channel that has logged actions.
 */
data class EventQueueInfo(
    val channelCount: Int,
    val channels: List<ChannelInfo>,
)
