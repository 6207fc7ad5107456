/*
 * Persists ad impression requests as JSON files, one per broadcast, in an ad_impressions folder
 * under the app's files directory, created when the store is built. saveRequest serializes with
 * Gson and reports any failure as null instead of throwing. delete removes a saved file and
 * swallows any error.
 */
package app.recording;

import android.content.Context;

import app.util.AppUtils;

import com.lorrinia.scoreboard3.data.platform.AdImpressionsRequest;
import com.google.gson.Gson;

import kotlin.Result;

import kotlin.io.FilesKt;

import java.io.File;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class AdImpressionStore {
    public final File dir;
    public final Gson gson;
    public final long retentionMs;

    public AdImpressionStore(Context context) {
        File file = new File(context.getFilesDir(), "ad_impressions");
        file.mkdirs();
        this.dir = file;
        this.gson = new Gson();
        // 30 days
        this.retentionMs = 2592000000L;
    }

    public void deleteQuietly(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        try {
            file.delete();
        } catch (Throwable th) {
            AppUtils.failure(th);
        }
    }

    public final void delete(File file) {
        deleteQuietly(file);
    }

    public final File saveRequest(String broadcastId, AdImpressionsRequest adImpressionsRequest) {
        Object failure;
        Intrinsics.checkNotNullParameter(broadcastId, "broadcastId");
        try {
            File file = this.dir;
            Pattern compile = Pattern.compile("[^A-Za-z0-9]");
            Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
            // Each character outside A-Z, a-z and 0-9 becomes an underscore, so "live:42/a" gives
            // imp_live_42_a.json. Ids differing only in such characters share one file, and a
            // repeat save overwrites it.
            String replaceAll = compile.matcher(broadcastId).replaceAll("_");
            Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
            File file2 = new File(file, "imp_" + replaceAll + ".json");
            String json = this.gson.toJson(adImpressionsRequest);
            Intrinsics.checkNotNullExpressionValue(json, "toJson(...)");
            FilesKt.writeText(file2, json, Charsets.UTF_8);
            failure = file2;
        } catch (Throwable th) {
            failure = AppUtils.failure(th);
        }
        // Any throwable from naming, serializing or writing ends up here and yields null.
        if (failure instanceof Result.Failure) {
            return null;
        }
        return (File) failure;
    }
}
