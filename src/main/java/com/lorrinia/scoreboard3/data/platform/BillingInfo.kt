/*
 * Carries a single inAppUpgradeUi flag, which is false unless set otherwise.
 */
package com.lorrinia.scoreboard3.data.platform

data class BillingInfo(
    val inAppUpgradeUi: Boolean = false,
)
