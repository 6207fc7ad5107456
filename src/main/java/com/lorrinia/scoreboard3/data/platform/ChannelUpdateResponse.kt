/*
 * Wraps an optional Channel, which stays null when absent.
 */
package com.lorrinia.scoreboard3.data.platform

data class ChannelUpdateResponse(
    val channel: Channel? = null,
)
