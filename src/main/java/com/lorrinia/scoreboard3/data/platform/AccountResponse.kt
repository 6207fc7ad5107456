package com.lorrinia.scoreboard3.data.platform

/**
 * Nullable fields default to null, while hasPassword and termsPending default to false, so an
 * omitted flag reads as no password and no pending terms.
 */
data class AccountResponse(
    val id: Long? = null,
    val email: String? = null,
    val displayName: String? = null,
    val plan: String? = null,
    val planName: String? = null,
    val role: String? = null,
    val hasPassword: Boolean = false,
    val comp: AccountComp? = null,
    val limits: AccountLimits? = null,
    val features: AccountFeatures? = null,
    val usage: UsageInfo? = null,
    val hoursUsage: HoursUsageInfo? = null,
    val billing: BillingInfo? = null,
    /** True while the account still owes an acceptance of the current terms. */
    val termsPending: Boolean = false,
    /** Version of the terms currently in force. */
    val termsVersion: String? = null,
)
