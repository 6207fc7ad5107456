/*
 * Decodes an ad image in the caller's context, then hands it to AdBreakCoroutine on the main
 * thread. declaredSlot decides how payload is read. For 0 it is a nullable HouseAd, decoded only
 * when withBitmap is set. For any other value it is a URL string, which is always decoded and
 * passed to the other AdBreakCoroutine constructor.
 */
package app.scoreboard.handlers

import android.graphics.Bitmap
import com.lorrinia.scoreboard3.data.platform.HouseAd
import com.lorrinia.scoreboard3.ui.ScoreboardActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HouseAdBitmapLoader(
    private val declaredSlot: Int,
    private val activity: ScoreboardActivity,
    private val payload: Any?,
    private val withBitmap: Boolean,
) {

    suspend fun run() {
        when (declaredSlot) {
            0 -> {
                val ad = payload as HouseAd?
                // Decode the creative only when it is to be shown, then continue on the main thread.
                val bitmap: Bitmap? =
                    if (withBitmap) {
                        // When withBitmap is true, payload must be a non-null HouseAd, or the !!
                        // throws.
                        ScoreboardActivity.loadScaledBitmap(activity, ad!!.url)
                    } else {
                        null
                    }
                withContext(Dispatchers.Main) {
                    AdBreakCoroutine(activity, bitmap, withBitmap, ad, null).invokeSuspend(Unit)
                }
            }
            else -> {
                // A payload that is not a String throws ClassCastException here.
                val url = payload as String
                val bitmap = ScoreboardActivity.loadScaledBitmap(activity, url)
                withContext(Dispatchers.Main) {
                    AdBreakCoroutine(bitmap, activity, withBitmap, null).invokeSuspend(Unit)
                }
            }
        }
    }
}
