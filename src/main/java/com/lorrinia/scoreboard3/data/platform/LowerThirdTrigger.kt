/*
 * Holds lower-third trigger settings as an immutable value, with each field defaulting to false or
 * zero.
 */
package com.lorrinia.scoreboard3.data.platform

data class LowerThirdTrigger(val enabled: Boolean = false, val setBreak: Boolean = false,
                              val setBreakCardMs: Int = 0, val fireOnScoreEvent: Boolean = false,
                              val cardMs: Int = 0, val minSecondsBetween: Int = 0,
                              val maxPerSet: Int = 0)
