/*
 * Holds an ok flag and a stored count, defaulting to false and zero.
 */
package com.lorrinia.scoreboard3.data.platform

data class GameEventsResponse(
    val ok: Boolean = false,
    val stored: Int = 0,
)
