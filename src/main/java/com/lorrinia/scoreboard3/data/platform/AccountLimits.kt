/*
 * Optional limits: a retention period in hours and a storage cap in bytes.
 */
package com.lorrinia.scoreboard3.data.platform

data class AccountLimits(
    val retentionHours: Int? = null,
    val storageCapBytes: Long? = null,
)
