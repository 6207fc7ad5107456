/*
 * Holds one active flag with no default, so every instance must be given a value.
 */
package com.lorrinia.scoreboard3.data.platform

data class ChannelActiveBody(val active: Boolean)
