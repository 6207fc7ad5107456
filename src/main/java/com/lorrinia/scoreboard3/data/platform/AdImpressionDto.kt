/*
 * One ad impression record; both millisecond timings default to zero, and trigger and
 * suppressedReason default to null.
 */
package com.lorrinia.scoreboard3.data.platform

data class AdImpressionDto(
    val creativeId: String,
    val broadcastId: String,
    val streamKey: String,
    val placement: String,
    val trigger: String? = null,
    val elapsedMs: Long = 0,
    val shownMs: Long = 0,
    val suppressedReason: String? = null,
)
