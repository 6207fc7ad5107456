/*
 * Declares the platform HTTP endpoints as suspend functions for Retrofit to implement. Most of
 * them sit under api/me, and one handles device logout. Calls typed with a plain response class
 * return the parsed body directly. Calls wrapped in Response let the caller read the status code
 * instead. Each path is relative, so it resolves against the base URL of the Retrofit instance
 * that creates this interface.
 */
package com.lorrinia.scoreboard3.data.platform

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PlatformApiService {

    @GET("api/me/assignment")
    suspend fun assignment(): AssignmentResponse

    @GET("api/me/channels")
    suspend fun channels(): ChannelsResponse

    @GET("api/me/live")
    suspend fun live(): LiveStatusResponse

    /**
     * A non-2xx status here surfaces as an exception from the suspend call rather than a value.
     */
    @POST("api/me/games")
    suspend fun uploadGame(@Body request: GameUploadRequest): GameUploadResponse

    @GET("api/me/recordings")
    suspend fun recordings(): RecordingsResponse

    /** La stream key, si se pasa, va en el header `X-Stream-Key`. */
    @GET("api/me/ads")
    suspend fun ads(@Query("platform") platform: String = "android",
                    @Query("appVersion") appVersion: Int,
                    @Query("broadcastId") broadcastId: String? = null,
                    @Header("X-Stream-Key") streamKey: String? = null): AdManifestResponse

    /**
     * Wrapped in Response so that a failed status can be checked by the caller instead of being
     * thrown.
     */
    @POST("api/me/ads/impressions")
    suspend fun postAdImpressions(
        @Body request: AdImpressionsRequest,
    ): Response<AdImpressionsResponse>

    @POST("api/me/games/events")
    suspend fun postGameEvents(@Body request: GameEventsRequest): GameEventsResponse

    @POST("api/me/games/marks")
    suspend fun postGameMarks(
        @Body request: GameMarksRequest,
    ): Response<GameMarksResponse>

    /**
     * The id fills the path segment, and the body carries the requested active state.
     */
    @POST("api/me/channels/{id}/active")
    suspend fun setChannelActive(@Path("id") id: Long, @Body body: ChannelActiveBody): ChannelUpdateResponse

    @POST("api/me/channels/{id}/visibility")
    suspend fun setChannelVisibility(@Path("id") id: Long, @Body body: ChannelVisibilityBody): ChannelUpdateResponse

    @GET("api/me/ingest")
    suspend fun ingest(): IngestResponse

    /** Datos de uso de la cuenta. */
    @GET("api/me/account")
    suspend fun account(): AccountResponse

    @POST("api/auth/device/logout")
    suspend fun logout(): Response<Unit>

    /** Acepta los términos vigentes. */
    @POST("api/me/accept-terms")
    suspend fun acceptTerms(@Body body: AcceptTermsBody): Response<Unit>

    /** Borrado de cuenta (DELETE con body). */
    @HTTP(method = "DELETE", path = "api/me/account", hasBody = true)
    suspend fun deleteAccount(@Body body: DeleteAccountBody): Response<Unit>
}
