/*
 * Result of an impressions upload: a success flag plus stored and rejected counts.
 */
package com.lorrinia.scoreboard3.data.platform

data class AdImpressionsResponse(
    val ok: Boolean = false,
    val stored: Int = 0,
    val rejected: Int = 0
)
