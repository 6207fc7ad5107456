/*
 * Serves MainActivity as two callbacks. As an activity result callback, it takes a picked content
 * Uri, takes a persistable read grant on it, and stores its string form as localUri on the ad slot
 * at adSlotIndex. It then saves the slots and redraws their UI. As a task failure listener, it
 * logs the exception and shows a long toast.
 */
package app.scoreboard.handlers;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.lorrinia.scoreboard3.ui.MainActivity;
import com.google.android.gms.tasks.OnFailureListener;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class QrScanCallback implements ActivityResultCallback<Uri>, OnFailureListener {
    public final MainActivity activity;

    public QrScanCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onActivityResult(Uri result) {
        Uri uri = result;
        MainActivity mainActivity = this.activity;
        // A null Uri, such as when the picker closes without a choice, leaves everything
        // unchanged.
        if (uri == null) {
            return;
        }
        try {
            // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION. If taking the grant throws, the
            // error is caught and the slot is still updated.
            mainActivity.getContentResolver().takePersistableUriPermission(uri, 1);

        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        // adSlotIndex must still be a valid index into adSlots when the result arrives, or get
        // throws.
        AdSlotConfig slot = (AdSlotConfig) mainActivity.adSlots.get(mainActivity.adSlotIndex);

        String uri2 = uri.toString();
        Intrinsics.checkNotNullExpressionValue(uri2, "toString(...)");
        slot.getClass();
        slot.localUri = uri2;

        mainActivity.saveAdSlots();
        mainActivity.updateAdSlotUi();
    }

    public void onFailure(Exception exc) {
        Intrinsics.checkNotNullParameter(exc, "e");
        Log.w("MainActivity", "QR scan failed", exc);
        Toast.makeText(this.activity, "Couldn't open the scanner. Use your camera app to scan instead.", Toast.LENGTH_LONG).show();
    }
}
