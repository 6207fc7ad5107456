/*
 * Ad manifest payload where every field has a default, so a missing key yields empty lists, zero
 * counts or null.
 */
package com.lorrinia.scoreboard3.data.platform

data class AdManifestResponse(
    val slots: List<AdSlot> = emptyList(),
    val houseAds: List<HouseAd> = emptyList(),
    val adFree: Boolean = false,
    val imageAdSlots: Int = 0,
    val videoAdSlots: Int = 0,
    val maxVideoAdSeconds: Int = 0,
    val houseAdImageUrl: String? = null,
    val triggers: AdTriggers? = null
)
