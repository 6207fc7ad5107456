/*
 * Holds an optional plan, expiry and kind; each field defaults to null.
 */
package com.lorrinia.scoreboard3.data.platform

data class AccountComp(
    val plan: String? = null,
    val expiresAt: String? = null,
    val kind: String? = null,
)
