/*
 * Hours used, hours limit and period end, each nullable and defaulting to null.
 */
package com.lorrinia.scoreboard3.data.platform

data class HoursUsageInfo(
    val hoursUsed: Double? = null,
    val hoursLimit: Double? = null,
    val periodEnd: String? = null
)
