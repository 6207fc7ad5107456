/*
 * Lets a companion controller drive the main screen. Of the controller methods only dispatchAction
 * acts, and only for the "go_live" action, which opens the scoreboard screen with the form's
 * current values plus auto-go-live extras. getStatus returns null, and start, stop and
 * pushSnapshot make no changes. Separately, applySplashTheme reads splash attributes from the
 * activity's theme and switches to the post-splash theme when one is set.
 */
package app.scoreboard.handlers;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;

import ads.player.CompanionController;
import app.ui.binding.FormBinding;
import com.lorrinia.playcam.R;
import com.lorrinia.scoreboard3.ui.MainActivity;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import kotlin.jvm.internal.Intrinsics;

public class MainActivityRemoteHandler implements CompanionController {
    public final MainActivity activity;

    public MainActivityRemoteHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // ads.player.CompanionController
    public JsonObject getStatus() {
        return null;
    }

    @Override // ads.player.CompanionController
    public void start() {
    }

    @Override // ads.player.CompanionController
    public void stop() {
    }

    /**
     * One TypedValue is reused for every lookup, so each resolveAttribute call overwrites what the
     * previous one wrote.
     */
    public void applySplashTheme() {
        TypedValue outValue = new TypedValue();
        Resources.Theme theme = this.activity.getTheme();
        theme.resolveAttribute(R.attr.windowSplashScreenBackground, outValue, true);
        if (theme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, outValue, true)) {
            theme.getDrawable(outValue.resourceId);
        }
        theme.resolveAttribute(R.attr.splashScreenIconSize, outValue, true);
        applyPostSplashTheme(theme, outValue);
    }

    public void applyPostSplashTheme(Resources.Theme theme, TypedValue value) {
        // The theme changes only when the attribute resolves and gives a non-zero resource id.
        // Otherwise the current theme stays.
        if (theme.resolveAttribute(R.attr.postSplashScreenTheme, value, true) && value.resourceId != 0) {
            this.activity.setTheme(value.resourceId);
        }
    }

    @Override // ads.player.CompanionController
    public void pushSnapshot(JsonObject snapshot) {
        Intrinsics.checkNotNullParameter(snapshot, "snapshot");
    }

    @Override // ads.player.CompanionController
    public void dispatchAction(JsonObject payload, String action) {
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(payload, "payload");
        // Any other action string is ignored.
        if (action.equals("go_live")) {
            JsonElement resetEl = payload.get("resetScore");
            // resetScore counts as false when it is absent or JSON null. Otherwise its boolean
            // value is used.
            boolean reset = resetEl != null ? resetEl.isJsonNull() ? false : resetEl.getAsBoolean() : false;
            MainActivity mainActivity = this.activity;
            // While ScoreboardActivity.backPressEnabled is true, nothing is saved or launched.
            if (ScoreboardActivity.backPressEnabled) return;
            Log.i("MainActivity", "Remote wake → launching livestream (reset=" + reset + ")");
            // The ad slot text is saved before the new screen starts.
            mainActivity.saveAdSlotText();
            Intent intent = new Intent(mainActivity, ScoreboardActivity.class);
            FormBinding formBinding = mainActivity.binding;
            if (formBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                formBinding = null;
            }
            // The home and away names come from the codeLabel and passwordLabel text. The binding
            // check throws if the layout is not bound yet.
            Intent putExtra = intent.putExtra("extra_home_team_name", formBinding.codeLabel.getText().toString());
            FormBinding formBinding2 = mainActivity.binding;
            if (formBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                formBinding2 = null;
            }
            Intent awayExtra = putExtra.putExtra("extra_away_team_name", formBinding2.passwordLabel.getText().toString()).putExtra("extra_home_team_color", mainActivity.getHomeTeamColor());
            Intent sportExtra = awayExtra.putExtra("extra_away_team_color", mainActivity.getAwayTeamColor()).putExtra("extra_match_sets", mainActivity.getSetsCount()).putExtra("extra_sport", mainActivity.selectedSport.getId());
            // extra_auto_go_live is always true on this path, and the reset flag read above is
            // passed along as extra_auto_go_live_reset.
            Intent autoLive = sportExtra.putExtra("extra_auto_go_live", true).putExtra("extra_auto_go_live_reset", reset);
            mainActivity.startActivity(autoLive);
        }
    }
}
