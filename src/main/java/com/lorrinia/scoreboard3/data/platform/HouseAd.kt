/*
 * House ad fields, all nullable strings that default to null when absent.
 */
package com.lorrinia.scoreboard3.data.platform

data class HouseAd(
    val creativeId: String? = null,
    val placement: String? = null,
    val type: String? = null,
    val url: String? = null,
    val clickUrl: String? = null
)
