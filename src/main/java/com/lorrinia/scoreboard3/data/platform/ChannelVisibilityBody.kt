/*
 * Holds one non-null visibility string with no default, which callers must always supply.
 */
package com.lorrinia.scoreboard3.data.platform

data class ChannelVisibilityBody(val visibility: String)
