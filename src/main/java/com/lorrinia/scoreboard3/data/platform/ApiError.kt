/*
 * Error body whose message Gson reads from the JSON key "error".
 */
package com.lorrinia.scoreboard3.data.platform

import com.google.gson.annotations.SerializedName

data class ApiError(@SerializedName("error") val error: String? = null)
