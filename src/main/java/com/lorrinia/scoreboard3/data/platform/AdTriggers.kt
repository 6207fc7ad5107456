/*
 * Groups the per-trigger settings; version defaults to 1 and each absent trigger stays null.
 */
package com.lorrinia.scoreboard3.data.platform

data class AdTriggers(
    val version: Int = 1,
    val bug: AdTriggerToggle? = null,
    val lowerThird: LowerThirdTrigger? = null,
    val fullFrame: FullFrameTrigger? = null,
    val replay: ReplayTrigger? = null
)
