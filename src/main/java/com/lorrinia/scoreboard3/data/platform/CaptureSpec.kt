package com.lorrinia.scoreboard3.data.platform

/**
 * Every field is optional; an absent value stays null.
 */
data class CaptureSpec(
    val resolution: Int? = null,
    val fps: Int? = null,
    val bitrateKbps: Int? = null,
)
