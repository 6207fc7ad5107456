/*
 * Live flag defaults to false, status and since are nullable, and targets default to empty.
 */
package com.lorrinia.scoreboard3.data.platform

data class LiveStatusResponse(
    val live: Boolean = false,
    val status: String? = null,
    val since: String? = null,
    val targets: List<LiveTarget> = emptyList()
)
