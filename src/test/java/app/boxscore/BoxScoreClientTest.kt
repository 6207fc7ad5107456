/*
 * Drives BoxScoreClient over HTTP against the box server that StandIns.box runs on 127.0.0.1. A
 * posted score comes back in the reply and in a later GET for the same court, while a court that
 * was never posted to has no score. A port with nothing listening comes back as a failed result
 * that carries an error, not as an exception.
 */
package app.boxscore

import com.google.gson.JsonObject
import java.net.ServerSocket
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIns

/** The app's BoxScoreClient against the stand-in box (M6: score to the box and back; box GET for the scoreboard). */
@RunWith(RobolectricTestRunner::class)
class BoxScoreClientTest {
    private val base = "http://127.0.0.1:" + StandIns.box.httpPort()

    /**
     * Builds the GET from the client's own baseUrl and scoreId, so the read goes to the same score
     * address the post wrote to.
     */
    private fun get(client: BoxScoreClient) =
        client.execute(Request.Builder().url(client.baseUrl + "/api/score/" + client.scoreId).get().build())

    @Test
    fun m6_postedScoreIsEchoedAndReadBack() {
        val client = BoxScoreClient(base, "court7")
        val score = JsonObject().apply {
            addProperty("sport", "volleyball")
            addProperty("currentSet", 2)
        }
        val posted = client.postScore(score)
        assertTrue(posted.ok)
        assertEquals(score, posted.state!!.getAsJsonObject("score"))
        assertEquals(score, get(client).state!!.getAsJsonObject("score"))
        // court8 was never posted to, so its state is returned with no score member.
        assertNull(get(BoxScoreClient(base, "court8")).state!!.get("score"))
    }

    @Test
    fun m6_unreachableBoxIsAFailedResult() {
        // Binding port 0 and closing the socket at once leaves a free port with nothing listening,
        // so the post's connection is refused.
        val result = BoxScoreClient("http://127.0.0.1:" + ServerSocket(0).use { it.localPort }, "court7").postScore(JsonObject())
        assertFalse(result.ok)
        assertNotNull(result.error)
    }
}
