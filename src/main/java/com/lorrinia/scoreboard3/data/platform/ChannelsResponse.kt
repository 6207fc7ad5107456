/*
 * Wraps a list of channels, which defaults to empty when none is supplied.
 */
package com.lorrinia.scoreboard3.data.platform

data class ChannelsResponse(
    val channels: List<Channel> = emptyList(),
)
