/*
 * A single on/off switch for a trigger, off unless enabled is set.
 */
package com.lorrinia.scoreboard3.data.platform

data class AdTriggerToggle(val enabled: Boolean = false)
