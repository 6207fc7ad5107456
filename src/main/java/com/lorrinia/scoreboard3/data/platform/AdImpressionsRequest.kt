/*
 * Wraps a list of AdImpressionDto records into one request body.
 */
package com.lorrinia.scoreboard3.data.platform

data class AdImpressionsRequest(val impressions: List<AdImpressionDto>)
