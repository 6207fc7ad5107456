package app.scoreboard.handlers

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.lorrinia.scoreboard3.ui.ScoreboardActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdManifestLoader(
    private val activity: ScoreboardActivity,
    private val platform: String,
    private val variant: String,
) {

    /**
     * Fetches the ad manifest ([platform]/[variant]) and hands it to the main thread. Then caches
     * every image creative on disk, prunes cached files the manifest no longer references, and
     * decides whether the sponsor bug is shown.
     */
    suspend fun load() {
        val manifestResult = runCatching { activity.apiService.ads(platform = platform, appVersion = 17, broadcastId = variant) }
        manifestResult.exceptionOrNull()?.let {
            Log.w("ScoreboardActivity", "Ad manifest fetch failed", it)
        }
        // A failed fetch is logged and ends the load here, so no caching, pruning or sponsor-bug
        // decision happens.
        val manifest = manifestResult.getOrNull() ?: return

        // Image slots need a valid index and a URL; image house ads also need a creative id.
        val slots = manifest.slots.filter { it.type == "image" && it.index >= 0 && !it.url.isNullOrBlank() }
        val houseAds = manifest.houseAds.filter { it.type == "image" && !it.url.isNullOrBlank() && !it.creativeId.isNullOrBlank() }
        withContext(Dispatchers.Main) { activity.applyAdManifest(manifest) }

        // Cache every image creative not yet on disk, then drop cached files for creatives that are
        // no longer in the manifest.
        val imageUrls = (slots.mapNotNull { it.url } + houseAds.mapNotNull { it.url }).toSet()
        for (url in imageUrls) {
            val cache = activity.getAdCacheFile(url)
            // An existing cache file is reused as is; only missing files are downloaded.
            if (!cache.exists()) ScoreboardActivity.downloadFile(cache, url)
        }
        val keepNames = imageUrls.map { activity.getAdCacheFile(it).name }.toSet()
        val cacheDir = File(activity.cacheDir, "ad_cache").apply { mkdirs() }
        // Any file whose name is not the cache name of a current URL is deleted. If listFiles()
        // returns null, nothing is pruned.
        cacheDir.listFiles()?.forEach { if (it.name !in keepNames) it.delete() }
        Log.i("ScoreboardActivity", "Ad manifest: ${slots.size} slot(s), ${houseAds.size} house creative(s) cached")

        // The sponsor bug shows only when its trigger is enabled, no ad event is running and the
        // feature gate allows it; otherwise the reason is recorded against the creative.
        val bug = manifest.houseAds.firstOrNull {
            it.placement == "bug" && it.type == "image" && !it.url.isNullOrBlank() && !it.creativeId.isNullOrBlank()
        }
        // A missing trigger config counts as enabled.
        val bugEnabled = activity.adTriggers?.bug?.enabled ?: true
        val show = bug != null && bugEnabled && !activity.managedNode && activity.featureGate.canShowSponsorBug()
        if (bug != null && !show) {
            // The creative id is non-null here because the bug filter required it. The first
            // matching reason wins: a running ad event is reported before an unconfirmed
            // entitlement.
            activity.adImpressionLabels[bug.creativeId!!] = when {
                activity.managedNode -> "managedEvent"
                !activity.featureGate.isConfirmed() -> "entitlementUnconfirmed"
                else -> "adFree"
            }
        }
        // The bitmap is decoded on IO only when the bug is shown; bug is non-null whenever show is
        // true.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val bmp = if (show) ScoreboardActivity.loadScaledBitmap(activity, bug!!.url) else null
            withContext(Dispatchers.Main) {
                AdBreakCoroutine(activity, bmp, show, bug, null).invokeSuspend(Unit)
            }
        }
    }
}
