/*
 * Fetches the ad manifest, picks the first image banner for the in-app placement and hands its
 * bitmap to MainActivity.showHouseAd on the main thread. Banner images are cached under the cache
 * directory, keyed by the hash of the URL, so a file already on disk is decoded without being
 * downloaded again.
 */
package app.scoreboard.handlers

import android.graphics.BitmapFactory
import com.lorrinia.scoreboard3.ui.MainActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HouseAdBannerLoader(private val activity: MainActivity) {
    suspend fun load() {
        // A failed request or a null manifest ends the load without calling showHouseAd.
        val manifest = runCatching {
            activity.apiService.ads(appVersion = 17)
        }.getOrNull() ?: return
        val ad = manifest.houseAds.firstOrNull {
            it.placement == "inAppBanner" && it.type == "image" && !it.url.isNullOrBlank()
        }
        val bitmap = ad?.url?.let { url ->
            val dir = File(activity.cacheDir, "ad_cache").apply { mkdirs() }
            val file = File(dir, "banner_${url.hashCode()}.img")
            if (!file.exists() && !downloadAd(url, file)) null
            else runCatching { BitmapFactory.decodeFile(file.absolutePath) }.getOrNull()
        }
        // bitmap is null when no banner matches or the download or decode fails, and it is still
        // passed on.
        withContext(Dispatchers.Main) {
            MainActivity.showHouseAd(activity, bitmap)
        }
    }

    // Returns false when the banner could not be downloaded, so nothing is decoded.
    private fun downloadAd(url: String, file: File): Boolean {
        var conn: HttpURLConnection? = null
        try {
            conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000
                readTimeout = 15_000
                requestMethod = "GET"
                doInput = true
            }
            conn.connect()
            // A non-2xx status returns before the file is opened for writing.
            if (conn.responseCode !in 200..299) return false
            conn.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            return true
        } catch (e: Exception) {
            // A partial file would be taken for a cached banner on the next load.
            file.delete()
            return false
        } finally { conn?.disconnect() }
    }
}
