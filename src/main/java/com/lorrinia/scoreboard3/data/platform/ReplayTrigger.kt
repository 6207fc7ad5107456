/*
 * Carries a single replay on/off flag, which is off by default.
 */
package com.lorrinia.scoreboard3.data.platform

data class ReplayTrigger(val enabled: Boolean = false)
