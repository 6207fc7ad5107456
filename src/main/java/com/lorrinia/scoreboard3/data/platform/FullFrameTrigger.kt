/*
 * Holds two flags and a millisecond duration, defaulting to false, false and zero.
 */
package com.lorrinia.scoreboard3.data.platform

data class FullFrameTrigger(
    val enabled: Boolean = false,
    val bookends: Boolean = false,
    val durationMs: Int = 0,
)
