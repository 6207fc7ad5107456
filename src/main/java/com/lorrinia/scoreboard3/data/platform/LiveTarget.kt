/*
 * Pairs a nullable kind with a nullable state for one live target.
 */
package com.lorrinia.scoreboard3.data.platform

data class LiveTarget(
    val kind: String? = null,
    val state: String? = null
)
