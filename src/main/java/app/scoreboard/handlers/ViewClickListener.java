/*
 * Handles two kinds of click whose inputs sit in untyped fields and are cast by mode, so the
 * constructor arguments must match the mode's types or the click throws ClassCastException. Mode 0
 * handles a channel switch in MainActivity. Any other mode starts a ScoreboardCoroutine for a
 * bookmark on the scoreboard activity.
 */
package app.scoreboard.handlers;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import com.lorrinia.scoreboard3.ui.MainActivity;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import com.google.android.material.materialswitch.MaterialSwitch;

import app.recording.Bookmark;
import app.replay.ScoreboardCoroutine;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.util.LinkedHashMap;

public final class ViewClickListener implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback owner;
    /**
     * In mode 0 these three fields hold the activity, the channel id and the status text;
     * otherwise they hold the bookmark, the key and the value map.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public ViewClickListener(KeyEvent.Callback view, Object arg0, Object arg1, Object arg2, int mode) {
        this.mode = mode;
        this.owner = view;
        this.first = arg0;
        this.second = arg1;
        this.third = arg2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                {
                    MaterialSwitch toggle = (MaterialSwitch) this.owner;
                    MainActivity mainActivity = (MainActivity) this.first;
                    Long channelId = (Long) this.second;
                    TextView channelStatusText = (TextView) this.third;
                    boolean checked = toggle.isChecked();
                    // The switch is disabled before the update starts so it cannot be flipped
                    // again while the request runs. The checked state read before that is the one
                    // passed to the updater.
                    toggle.setEnabled(false);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> new ChannelToggleUpdater(toggle, mainActivity, channelId, checked, channelStatusText).update(continuation));
                    return;
                }
            default:
                {
                    ScoreboardActivity scoreboardActivity = (ScoreboardActivity) this.owner;
                    Bookmark bookmark = (Bookmark) this.first;
                    String key = (String) this.second;
                    LinkedHashMap values = (LinkedHashMap) this.third;
                    LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(scoreboardActivity);
                    // This work runs on the IO dispatcher under the scoreboard activity's
                    // lifecycle scope, so it is cancelled if the activity is destroyed.
                    BuildersKt.launch(lifecycleScope, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                            (scope, continuation) -> new ScoreboardCoroutine(3, scoreboardActivity, bookmark, key, values).run(scope, continuation));
                    return;
                }
        }
    }
}
