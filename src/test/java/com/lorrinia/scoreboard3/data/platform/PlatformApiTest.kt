package com.lorrinia.scoreboard3.data.platform

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URI
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import standin.StandIns
import standin.platform.PlatformServer

/** The app's PlatformApiClient / PlatformApiService against the stand-in platform (J14, J16-J20, J26, Q1). */
@RunWith(RobolectricTestRunner::class)
class PlatformApiTest {
    private val platform = StandIns.platform
    private val context = RuntimeEnvironment.getApplication()
    private val tokenStore = DeviceTokenStore(context)
    private val api = PlatformApiClient.create(tokenStore)

    /** Signs in through the web sign-in page as the browser would and stores the token the redirect carries. */
    private fun signIn(password: String = ""): PlatformServer.Account {
        // The GET only checks that the page serves a form; the token comes from the POST below.
        val form = URL(PlatformApiClient.WEB_AUTH_URL).openConnection() as HttpURLConnection
        assertTrue(form.inputStream.reader().readText().contains("<form"))
        val post = URL(PlatformApiClient.WEB_AUTH_URL).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Location header can be read here.
        post.instanceFollowRedirects = false
        post.doOutput = true
        // The nanoTime part makes each sign-in a new address, so no two tests share an account's
        // plan, usage or channels; %40 is the form-encoded @.
        post.outputStream.write("email=u${System.nanoTime()}%40example.org&password=$password".toByteArray())
        assertEquals(302, post.responseCode)
        val back = URI(post.getHeaderField("Location"))
        assertEquals("playcam://auth", "${back.scheme}://${back.host}")
        // The redirect's query has the form token=<value>; the prefix is cut off and the rest
        // stored, so every later api call sends it.
        tokenStore.setToken(back.query.removePrefix("token="))
        return platform.account(tokenStore.token)
    }

    /**
     * Returns the HTTP status of a call that is meant to fail; if the call succeeds, fail throws,
     * and the 0 after it only gives the try block a value.
     */
    private fun httpCode(call: suspend () -> Any?): Int = try {
        runBlocking { call() }
        fail("expected an HTTP error")
        0
    } catch (e: HttpException) {
        e.code()
    }

    /**
     * Polls up to 40 times, 50 ms apart (about two seconds), until live matches [live]; if the
     * count runs out, tries reaches 40 and the assertion fails.
     */
    private suspend fun awaitLive(live: Boolean) {
        var tries = 0
        while (api.live().live != live && ++tries < 40) Thread.sleep(50)
        assertTrue(tries < 40)
    }

    @Test
    fun j14_j16_j17_signInFreePlanAndTerms() = runBlocking {
        signIn("secret")
        val account = api.account()
        assertEquals("free", account.plan)
        assertTrue(account.hasPassword)
        assertEquals(0, account.usage?.streamsUsed)
        assertEquals(PlatformServer.FREE_STREAMS_PER_MONTH, account.usage?.streamsLimit)
        // The account is cached through FeatureGate and loaded back, which shows the free plan is
        // confirmed and allows one channel.
        FeatureGate.cache(context, account)
        assertTrue(FeatureGate.load(context).isConfirmed)
        assertEquals(1, FeatureGate.load(context).maxChannels)
        assertTrue(account.termsPending)
        assertTrue(api.acceptTerms(AcceptTermsBody(true)).isSuccessful)
        assertFalse(api.account().termsPending)
    }

    @Test
    fun j16_j18_unauthorizedWithoutTokenAndAfterLogout() {
        // No sign-in has happened yet in this test, so the account call is refused with 401, and
        // again once logout has ended the session.
        assertEquals(401, httpCode { api.account() })
        signIn()
        runBlocking { assertTrue(api.logout().isSuccessful) }
        assertEquals(401, httpCode { api.account() })
    }

    @Test
    fun j16_tooManyRequests() {
        signIn()
        // One call past REQUESTS_PER_MINUTE must bring a 429; repeat stops at the first
        // HttpException, which httpCode catches.
        assertEquals(429, httpCode { repeat(PlatformServer.REQUESTS_PER_MINUTE + 1) { api.channels() } })
    }

    @Test
    fun j20_channelLimitUntilPlanChanges() = runBlocking {
        val account = signIn()
        // Channels are added on the server's account, and what connect returns is passed to the
        // API as the channel.
        val youtube = account.connect("youtube", "YouTube")
        val twitch = account.connect("twitch", "Twitch")
        assertTrue(api.setChannelActive(youtube, ChannelActiveBody(true)).channel!!.active)
        try {
            api.setChannelActive(twitch, ChannelActiveBody(true))
            fail("second channel on the free plan")
        } catch (e: HttpException) {
            // The error body is read from the exception's response and parsed as ChannelErrorBody
            // to get the reason and the cap.
            val body = Gson().fromJson(e.response()?.errorBody()?.string(), ChannelErrorBody::class.java)
            assertEquals("channel_limit", body.error)
            assertEquals(1, body.cap)
        }
        // The plan is switched on the server's account directly, and the next call is judged by
        // the pro limit.
        account.plan = "pro"
        assertTrue(api.setChannelActive(twitch, ChannelActiveBody(true)).channel!!.active)
        assertEquals("unlisted", api.setChannelVisibility(twitch, ChannelVisibilityBody("unlisted")).channel?.visibility)
        assertEquals(listOf(true, true), api.channels().channels.map { it.active })
    }

    @Test
    fun q1_streamsUsedAgainstLimit() = runBlocking {
        signIn()
        val ingest = api.ingest()
        // Server and key are joined as a publish address is; only its host and port are used
        // below, to open raw sockets.
        val uri = URI(ingest.ingestServer + "/" + ingest.streamKey)
        // Each connection to the ingest is one stream, as the app's RTMP client opens it.
        repeat(PlatformServer.FREE_STREAMS_PER_MONTH) {
            // Each pass writes 1000 bytes, waits for live, then closes the socket and waits for
            // live to end, so every stream is counted apart from the others.
            Socket(uri.host, uri.port).use { s ->
                s.getOutputStream().write(ByteArray(1000))
                awaitLive(true)
            }
            awaitLive(false)
        }
        // Over the limit: the ingest refuses the stream, and it is not counted.
        Socket(uri.host, uri.port).use { s -> assertEquals(-1, s.getInputStream().read()) }
        // Usage is read after the refused connection, which shows that it left streamsUsed at the
        // limit.
        val usage = api.account().usage!!
        assertEquals(PlatformServer.FREE_STREAMS_PER_MONTH, usage.streamsUsed)
        assertTrue(usage.streamsUsed!! >= usage.streamsLimit!!)
        // Each accepted stream left one recording the size of the 1000 bytes written to it.
        assertEquals(listOf(1000L, 1000L, 1000L), api.recordings().recordings.map { it.size })
    }

    @Test
    fun j19_deleteAccountChecksPassword() = runBlocking {
        signIn("secret")
        // deleteAccount returns a Response rather than throwing, so the 400 and its body are read
        // straight off it; the body names password under details.fieldErrors.
        val wrong = api.deleteAccount(DeleteAccountBody("guess"))
        assertEquals(400, wrong.code())
        val details = JsonParser.parseString(wrong.errorBody()!!.string()).asJsonObject.getAsJsonObject("details")
        assertNotNull(details.getAsJsonObject("fieldErrors").getAsJsonArray("password"))
        assertTrue(api.deleteAccount(DeleteAccountBody("secret")).isSuccessful)
        // Once the account is deleted, the stored token is refused.
        assertEquals(401, httpCode { api.account() })
    }

    @Test
    fun j13_j26_assignmentAdsAndGameData() = runBlocking {
        val account = signIn()
        assertNull(api.assignment().assignment)
        // The assignment is set on the server's account, and then read back through the API.
        account.assignment = EventAssignment(camera = CameraInfo("c1", "Court 1", 1))
        assertEquals("Court 1", api.assignment().assignment?.camera?.label)

        // The first image house ad for the inAppBanner placement is picked, and its URL must serve
        // a PNG.
        val banner = api.ads(appVersion = 17).houseAds.first { it.placement == "inAppBanner" && it.type == "image" }
        assertEquals("image/png", URL(banner.url).openConnection().contentType)

        val key = api.ingest().streamKey!!
        // Two impressions of one creative, one under this account's stream key and one under a key
        // that is not its own, give one stored and one rejected.
        val shown = AdImpressionsRequest(listOf(
            AdImpressionDto(banner.creativeId!!, "b1", key, "inAppBanner"),
            AdImpressionDto(banner.creativeId!!, "b1", "someone-else", "inAppBanner")))
        val impressions = api.postAdImpressions(shown).body()!!
        assertEquals(1, impressions.stored)
        assertEquals(1, impressions.rejected)

        // The same event goes into the uploaded game and into the separate event post, and each
        // call reports one stored.
        val event = ScoreEventDto(1000, "2024-01-01T00:00:01Z", "home", 1, 0, 1, 1)
        assertNotNull(api.uploadGame(GameUploadRequest("Final", "A", "B", key, data = GameData("2024-01-01T00:00:00Z", listOf(event)))).id)
        assertEquals(1, api.postGameEvents(GameEventsRequest(key, listOf(event))).stored)
        assertEquals(1, api.postGameMarks(GameMarksRequest(key, listOf(GameMark(1000, "highlight")))).body()?.accepted)
        // After these calls the server's account holds exactly one game.
        assertEquals(1, account.games.size)
    }
}
