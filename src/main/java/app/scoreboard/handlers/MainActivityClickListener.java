/*
 * One click listener class serves many MainActivity controls and picks its action from the mode
 * fixed at construction. Modes 0 to 12 each have a branch, and any other value falls to the home
 * color picker. The branches open web pages, the color and sport pickers, the image picker,
 * account logout and deletion, the scoreboard screen and the game picker. Most branches read or
 * write state held on the activity, such as adSlotIndex, adSlots, selectedSport, account, tapCount
 * and tapResetRunnable, so the listener must be built with the activity whose fields it should
 * change.
 */
package app.scoreboard.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.lorrinia.playcam.R;
import com.lorrinia.scoreboard3.data.platform.AccountResponse;
import com.lorrinia.scoreboard3.data.platform.FeatureGate;
import com.lorrinia.scoreboard3.data.platform.PlatformApiClient;
import com.lorrinia.scoreboard3.editor.GamePickerActivity;
import com.lorrinia.scoreboard3.ui.MainActivity;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import app.sports.Sport;
import app.tasks.TaskRunnable;
import kotlin.ResultKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.enums.EnumEntries;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import session.LiveSession;

import java.util.ArrayList;
import java.util.Iterator;

public final class MainActivityClickListener implements View.OnClickListener {
    /**
     * Chooses the branch taken in onClick; it is set once in the constructor and never changes.
     */
    public final int mode;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                {
                    // Modes 0 and 5 both open the web sign-in address.
                    activity.openUrl(PlatformApiClient.WEB_AUTH_URL);
                    return;
                }
            case 1:
                {
                    // The picker starts from the away team's current color; the default branch
                    // does the same for the home team.
                    new ColorPickerDialog(activity, activity.getAwayTeamColor(), new QrCodeResultHandler(activity, 3)).show();
                    return;
                }
            case 2:
                {
                    // Only image MIME types are offered, and the picked result goes to whatever
                    // callback the activity registered with imagePickerLauncher.
                    activity.imagePickerLauncher.launch(new String[]{"image/*"});
                    return;
                }
            case 3:
                {
                    int index = activity.adSlotIndex;
                    ArrayList slots = activity.adSlots;
                    String imageUri = ((AdSlotConfig) slots.get(index)).localUri;
                    // A blank localUri means the slot has no image, so there is no permission to
                    // release.
                    if (!StringsKt.isBlank(imageUri)) {
                        try {
                            // Flag 1 is the read-URI grant flag. Any failure to release, for
                            // example when no such persisted grant exists, is swallowed so the
                            // slot is still cleared.
                            activity.getContentResolver().releasePersistableUriPermission(Uri.parse(imageUri), 1);
                        } catch (Throwable error) {
                            ResultKt.createFailure(error);
                        }
                    }
                    AdSlotConfig slot = (AdSlotConfig) slots.get(activity.adSlotIndex);
                    // The slot is emptied with an empty string rather than null, which matches the
                    // blank check above; it is then persisted and the ad slot views are refreshed.
                    slot.localUri = "";
                    activity.saveAdSlots();
                    activity.updateAdSlotUi();
                    return;
                }
            case 4:
                {
                    EnumEntries<Sport> sports = SportEntries.entries;
                    // Labels are collected in enum order, so an item's position in the dialog
                    // equals its index in sports, which DialogClickListener2 receives to map the
                    // chosen position back to a Sport.
                    ArrayList labels = new ArrayList<>(sports.size());
                    Iterator iterator = sports.iterator();
                    while (iterator.hasNext()) {
                        labels.add(((Sport) iterator.next()).getLabel());
                    }
                    String[] items = (String[]) labels.toArray(new String[0]);
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    builder.setTitle(R.string.sport_label);
                    // indexOf returns -1 when selectedSport is not in the list, and the dialog
                    // then shows no item checked.
                    int checkedItem = sports.indexOf(activity.selectedSport);
                    DialogClickListener2 listener = new DialogClickListener2(activity, 0, sports);
                    builder.setSingleChoiceItems(items, checkedItem, listener);
                    builder.setNegativeButton(R.string.action_cancel, null);
                    builder.show();
                    return;
                }
            case 5:
                {
                    activity.openUrl(PlatformApiClient.WEB_AUTH_URL);
                    return;
                }
            case 6:
                {
                    // The logout task runs on the activity's lifecycle scope, so it is cancelled
                    // if the activity is destroyed first.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new LogoutTask(activity).run(continuation));
                    return;
                }
            case 7:
                {
                    // Deletion is refused with a toast while ScoreboardActivity.backPressEnabled
                    // is set.
                    if (ScoreboardActivity.backPressEnabled) {
                        Toast.makeText(activity, R.string.account_delete_while_live, Toast.LENGTH_LONG).show();
                    } else {
                        AccountResponse response = activity.account;
                        boolean hasPassword = true;
                        // A null account is treated like an account without a password, so no
                        // password field is shown.
                        if (response == null || !response.getHasPassword()) {
                            hasPassword = false;
                        }
                        EditText passwordInput;
                        if (hasPassword) {
                            passwordInput = new EditText(activity);
                            // 129 is the text class (1) combined with the password variation
                            // (128), so typed characters are masked.
                            passwordInput.setInputType(129);
                            passwordInput.setHint(activity.getString(R.string.account_delete_password_hint));
                        } else {
                            passwordInput = null;
                        }
                        FrameLayout layout = null;
                        if (passwordInput != null) {
                            // 20 dp converted to pixels: at density 2.0 this gives 40 px on the
                            // sides and 20 px on top.
                            int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
                            layout = new FrameLayout(activity);
                            layout.setPadding(padding, padding / 2, padding, 0);
                            layout.addView(passwordInput);
                        }
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                        builder.setTitle(R.string.account_delete_title);
                        builder.setMessage(R.string.account_delete_message);
                        if (layout != null) {
                            builder.setView(layout);
                        }
                        // passwordInput is null when hasPassword is false, and both are handed on
                        // for the confirm button to use.
                        builder.setPositiveButton(R.string.account_delete_confirm, new AccountDeleteListener(passwordInput, hasPassword, activity));
                        builder.setNegativeButton(R.string.account_delete_cancel, null);
                        builder.show();
                    }
                    return;
                }
            case 8:
                {
                    activity.openUrl(PlatformApiClient.WEB_APP_URL);
                    return;
                }
            case 9:
                {
                    // When the feature gate turns the in-app upgrade UI off, this click does
                    // nothing.
                    if (FeatureGate.Companion.load(activity).getInAppUpgradeUi()) {
                        activity.openUrl(PlatformApiClient.WEB_UPGRADE_URL);
                    }
                    return;
                }
            case 10:
                {
                    // Hidden gesture: fifteen quick taps open the code scanner, taps past ten fade the view.
                    // Only one delayed runnable stays pending. The previous one is removed before
                    // a new one is posted 800 ms after this tap.
                    TaskRunnable pendingReset = activity.tapResetRunnable;
                    if (pendingReset != null) {
                        v.removeCallbacks(pendingReset);
                    }
                    // Worked example: taps 11 to 14 set progress to 0.2, 0.4, 0.6 and 0.8, so
                    // alpha falls from 0.88 to 0.52. The fifteenth tap resets the count and
                    // restores alpha 1.
                    int count = activity.tapCount + 1;
                    activity.tapCount = count;
                    if (count >= 15) {
                        activity.tapCount = 0;
                        v.animate().cancel();
                        v.animate().alpha(1.0F).setDuration(120L).start();
                        v.performHapticFeedback(0);
                        // The scanner accepts only QR codes. A cancelled scan is ignored, a
                        // success goes to QrCodeResultHandler mode 0 and a failure goes to
                        // QrScanCallback.
                        GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build();
                        GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(activity, options);
                        Task task = scanner.startScan();
                        QrCodeResultHandler callback = new QrCodeResultHandler(activity, 0);
                        task.addOnSuccessListener(callback::invoke).addOnCanceledListener(() -> { })
                                .addOnFailureListener(new QrScanCallback(activity));
                    } else if (count > 10) {
                        v.performHapticFeedback(4);
                        // The division is done in float, so (tapCount - 10) / 5 keeps its
                        // fraction.
                        float progress = (float) (activity.tapCount - 10) / 5;
                        v.animate().cancel();
                        v.animate().alpha(1.0F - progress * 0.6F).setDuration(80L).start();
                    }
                    // After the fifteenth tap, tapCount is 0, so no runnable is posted. Otherwise
                    // the new runnable is stored in tapResetRunnable so the next tap can remove
                    // it, and it runs only if no tap follows within 800 ms.
                    if (activity.tapCount > 0) {
                        v.postDelayed(activity.tapResetRunnable = new TaskRunnable(activity, 1, v), 800L);
                    }
                    return;
                }
            case 11:
                {
                    // Both branches pass the same team names, colors, match sets and sport id. A
                    // managed event also sets the managed node flag, passes the publish URL and
                    // skips saveAdSlotText.
                    if (LiveSession.managedEvent) {
                        Intent intent = new Intent(activity, ScoreboardActivity.class);
                        intent.putExtra("extra_home_team_name", activity.binding.homeTeamNameInput.getText().toString());
                        intent.putExtra("extra_away_team_name", activity.binding.awayTeamNameInput.getText().toString());
                        intent.putExtra("extra_home_team_color", activity.getHomeTeamColor());
                        intent.putExtra("extra_away_team_color", activity.getAwayTeamColor());
                        intent.putExtra("extra_match_sets", activity.getMatchSets());
                        intent.putExtra("extra_sport", activity.selectedSport.getId());
                        intent.putExtra("extra_managed_node", true);
                        intent.putExtra("extra_node_publish_url", LiveSession.publishUrl);
                        activity.startActivity(intent);
                    } else {
                        // Ad slot text is saved before the scoreboard starts, so text still being
                        // edited is stored.
                        activity.saveAdSlotText();
                        Intent intent = new Intent(activity, ScoreboardActivity.class);
                        intent.putExtra("extra_home_team_name", activity.binding.homeTeamNameInput.getText().toString());
                        intent.putExtra("extra_away_team_name", activity.binding.awayTeamNameInput.getText().toString());
                        intent.putExtra("extra_home_team_color", activity.getHomeTeamColor());
                        intent.putExtra("extra_away_team_color", activity.getAwayTeamColor());
                        intent.putExtra("extra_match_sets", activity.getMatchSets());
                        intent.putExtra("extra_sport", activity.selectedSport.getId());
                        activity.startActivity(intent);
                    }
                    return;
                }
            case 12:
                {
                    activity.startActivity(new Intent(activity, GamePickerActivity.class));
                    return;
                }
            default:
                {
                    new ColorPickerDialog(activity, activity.getHomeTeamColor(), new QrCodeResultHandler(activity, 2)).show();
                    return;
                }
        }
    }
}
