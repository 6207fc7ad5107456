package app.recording;

import android.util.Log;

import com.google.gson.Gson;
import com.lorrinia.scoreboard3.data.platform.GameUploadRequest;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * Game uploads waiting for the platform: one game_<ms>.json per request in dir, which the screen
 * sets. FileUploadTask kind 0 retries every .json file left here.
 */
public final class RecordingStore {
    public File dir;
    public final Gson gson = new Gson();

    /**
     * Returns null when the request can't be written; the upload is then tried once without a
     * retry file.
     */
    public final File save(GameUploadRequest request) {
        try {
            dir.mkdirs();
            File file = new File(dir, "game_" + System.currentTimeMillis() + ".json");
            FilesKt.writeText(file, gson.toJson(request), Charsets.UTF_8);
            return file;
        } catch (Throwable th) {
            Log.e("RecordingStore", "Game upload could not be queued", th);
            return null;
        }
    }

    /**
     * Takes an uploaded request out of the retry queue. With keepCopy the file stays beside the
     * queue as <name>.uploaded; otherwise it is deleted.
     */
    public final void markUploaded(File file, boolean keepCopy) {
        if (keepCopy) {
            file.renameTo(new File(file.getPath() + ".uploaded"));
        } else {
            file.delete();
        }
    }
}
