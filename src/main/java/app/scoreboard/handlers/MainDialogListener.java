/*
 * Handles a dialog button for MainActivity in one of two ways, chosen by mode. Mode 0 launches a
 * LoadAssignmentCoroutine in the activity's lifecycle scope, and any other mode opens
 * PlatformApiClient.WEB_UPGRADE_URL through the activity. The button index passed to onClick is
 * never read, so every button wired to one instance does the same thing.
 */
package app.scoreboard.handlers;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import com.lorrinia.scoreboard3.data.platform.PlatformApiClient;
import com.lorrinia.scoreboard3.ui.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MainDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public MainDialogListener(MainActivity mainActivity, int mode) {
        super();

        this.activity = mainActivity;
        this.mode = mode;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadAssignmentCoroutine(mainActivity, null, 0));
                break;
            default:
                MainActivity mainActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                mainActivity2.openUrl(PlatformApiClient.WEB_UPGRADE_URL);
                break;
        }
    }
}
