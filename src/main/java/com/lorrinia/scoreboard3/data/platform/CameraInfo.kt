/*
 * Describes a camera by code, label and index, each of which stays null when absent.
 */
package com.lorrinia.scoreboard3.data.platform

data class CameraInfo(
    val code: String? = null,
    val label: String? = null,
    val index: Int? = null,
)
