package app.scoreboard.handlers;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.lorrinia.scoreboard3.ui.MainActivity;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * On success the returned Uri becomes the local Uri of the selected ad slot, and the slots are
 * saved. On failure a toast is shown.
 */
public final class QrScanCallback implements d.b_2, OnFailureListener {
    public final MainActivity activity;

    public QrScanCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void d(Object result) {
        Uri uri = (Uri) result;
        int defaultSlot = MainActivity.DEFAULT_SLOT;
        MainActivity mainActivity = this.activity;
        // A null result leaves the slot untouched.
        if (uri == null) {
            return;
        }
        try {
            // Read permission is kept across restarts when granted. A failure to take it is
            // swallowed and the Uri is still stored.
            mainActivity.getContentResolver().takePersistableUriPermission(uri, 1);

        } catch (Throwable th) {
            g7.a_2.u(th);
        }
        // adSlotIndex must be a valid index into adSlots, or this throws.
        AdSlotConfig slot = (AdSlotConfig) mainActivity.adSlots.get(mainActivity.adSlotIndex);

        String uri2 = uri.toString();
        h8.i.d(uri2, "toString(...)");
        slot.getClass();
        slot.localUri = uri2;

        mainActivity.saveAdSlots();
        mainActivity.updateAdSlotUi();
    }

    public void onFailure(Exception exc) {
        int defaultSlot = MainActivity.DEFAULT_SLOT;
        h8.i.e(exc, "e");
        Log.w("MainActivity", "QR scan failed", exc);
        Toast.makeText(this.activity, "Couldn't open the scanner. Use your camera app to scan instead.", Toast.LENGTH_LONG).show();
    }
}
