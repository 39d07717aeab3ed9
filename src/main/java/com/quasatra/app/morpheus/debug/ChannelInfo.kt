package com.quasatra.app.morpheus.debug

/**
 * The logged actions of one channel, newest first.
 */
data class ChannelInfo(
    val channelName: String,
    val actions: List<ChannelAction>,
)
