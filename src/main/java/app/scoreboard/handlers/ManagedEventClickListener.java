/*
 * Dispatches every control on the managed-event scoreboard screen through one class: the
 * constructor fixes a kind and onClick switches on it. Except for kinds 10 and 21, each branch
 * changes the activity's shared MatchScore and then calls updateScoreDisplay before sendScore, so
 * the screen shows the new value before it is sent. The boolean given to the score methods picks
 * one of two sides. It is true for kinds 0 to 3, 12, 13, 16, 17, 25 and 26, and false for the
 * other kinds that pass one. Kind 10 opens the stream settings dialog, kind 21 only steps the
 * court, and any kind outside 0 to 28 acts like 22.
 */
package app.scoreboard.handlers;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.boxscore.MatchScore;
import app.sports.BaseballState;
import app.sports.PeriodScore;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorrinia.scoreboard3.ui.ManagedEventActivity;

import androidx.core.math.MathUtils;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;

// kind picks the scoreboard control this listener is bound to.
public final class ManagedEventClickListener implements android.view.View.OnClickListener {
    /**
     * The kind is not range-checked; an unknown value silently takes the default branch.
     */
    public final int kind;
    public final ManagedEventActivity activity;

    public ManagedEventClickListener(ManagedEventActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            // Kinds 0, 1, 2 and 3 change the true side's total by +1, +2, +3 and -1, and kinds 4,
            // 5, 6 and 8 do the same on the false side. Any floor on the total is up to
            // adjustTotalPoints.
            case 0: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.adjustTotalPoints(1, true);
                activity.updateScoreDisplay();
                // The score is sent only after the display refresh; every score branch keeps this
                // order.
                activity.sendScore();
                return;
            }
            case 1: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.adjustTotalPoints(2, true);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 2: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.adjustTotalPoints(3, true);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 3: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.adjustTotalPoints(-1, true);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 4: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.adjustTotalPoints(1, false);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 5: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.adjustTotalPoints(2, false);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 6: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.adjustTotalPoints(3, false);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            // Kind 7 edits homeRuns on pointStats directly instead of going through a MatchScore
            // method.
            case 7: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                BaseballState baseballState = score.pointStats;
                // The home run count is floored at zero: 0 becomes -1 and is then reset to 0.
                baseballState.homeRuns--;
                if (baseballState.homeRuns < 0) {
                    baseballState.homeRuns = 0;
                }
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 8: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.adjustTotalPoints(-1, false);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            // The period is clamped to the range 1 to 20: at 20 a press gives 21, which clamps
            // back to 20.
            case 9: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                PeriodScore periodScore = score.totalPoints;
                periodScore.period = MathUtils.clamp(periodScore.period + 1, 1, 20);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            // Kind 10 builds the stream settings form and changes neither the score nor what is
            // sent. The address field, the two button lists and the bitrate holder are handed to
            // ManagedEventPublishListener for Apply.
            case 10: {
                ManagedEventActivity activity = this.activity;
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(1);
                // Padding is 20dp at the sides, 16dp on top and none at the bottom.
                linearLayout.setPadding(activity.toPixels(20), activity.toPixels(16), activity.toPixels(20), 0);
                linearLayout.addView(ManagedEventActivity.createLabel(activity, activity, "BOX ADDRESS"));
                EditText editText = new EditText(activity);
                // The field starts with the current publishUrl and may wrap to at most three
                // lines.
                editText.setText(activity.publishUrl);
                editText.setSingleLine(false);
                editText.setMaxLines(3);
                editText.setTextSize(13.0f);
                linearLayout.addView(editText);
                TextView textView = new TextView(activity);
                textView.setTextColor(-7829368);
                textView.setTextSize(10.0f);
                textView.setText("Comes from the scanned code. Every phone must publish to a different court.");
                linearLayout.addView(textView);
                linearLayout.addView(ManagedEventActivity.createLabel(activity, activity, "RESOLUTION"));
                RadioGroup radioGroup = new RadioGroup(activity);
                // Orientation 0 lays the choices out in one horizontal row.
                radioGroup.setOrientation(0);
                Iterable iterable = activity.resolutionLabels;
                // collectionSizeOrDefault gives the list's initial capacity: the size when the
                // labels form a Collection, otherwise 10.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                int i = 0;
                int i2 = 0;
                // i is the zero-based position, and the button whose position equals
                // resolutionIndex starts checked; an index outside the list leaves none checked.
                // Example: with three labels and resolutionIndex 1, only the second button is
                // checked.
                for (Object obj : iterable) {
                    i2 = i + 1;
                    String str = (String) obj;
                    RadioButton radioButton = new RadioButton(activity);
                    radioButton.setText(str);
                    // RadioGroup tells buttons apart by id, so each one gets a freshly generated
                    // id to keep the choices mutually exclusive.
                    radioButton.setId(View.generateViewId());
                    radioButton.setChecked(i == activity.resolutionIndex);
                    radioButton.setPadding(0, 0, activity.toPixels(10), 0);
                    radioGroup.addView(radioButton);
                    // Buttons are collected in label order, the order in which they are handed to
                    // the publish listener.
                    arrayList.add(radioButton);
                    i = i2;
                }
                linearLayout.addView(radioGroup);
                linearLayout.addView(ManagedEventActivity.createLabel(activity, activity, "FRAME RATE"));
                RadioGroup radioGroup2 = new RadioGroup(activity);
                radioGroup2.setOrientation(0);
                Iterable iterable2 = activity.fpsOptions;
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
                int i3 = 0;
                int i4 = 0;
                for (Object obj2 : iterable2) {
                    i4 = i3 + 1;
                    // Each option is shown with its rate, so 30 becomes 30 fps. It starts checked
                    // when its position equals fpsIndex.
                    int fps = ((Number) obj2).intValue();
                    RadioButton radioButton2 = new RadioButton(activity);
                    radioButton2.setText(fps + " fps");
                    radioButton2.setId(View.generateViewId());
                    radioButton2.setChecked(i3 == activity.fpsIndex);
                    radioButton2.setPadding(0, 0, activity.toPixels(10), 0);
                    radioGroup2.addView(radioButton2);
                    arrayList2.add(radioButton2);
                    i3 = i4;
                }
                linearLayout.addView(radioGroup2);
                linearLayout.addView(ManagedEventActivity.createLabel(activity, activity, "BITRATE"));
                LinearLayout linearLayout2 = new LinearLayout(activity);
                linearLayout2.setOrientation(0);
                // Gravity 16 is CENTER_VERTICAL, which aligns the bitrate label with the two
                // buttons.
                linearLayout2.setGravity(16);
                TextView textView2 = new TextView(activity);
                textView2.setText(activity.bitrateMbps + " Mbps");
                textView2.setTextSize(18.0f);
                textView2.setTypeface(Typeface.DEFAULT_BOLD);
                textView2.setPadding(activity.toPixels(16), 0, activity.toPixels(16), 0);
                // One holder, starting at activity.bitrateMbps, is shared by the minus listener,
                // the plus listener and the Apply listener, so Apply receives the value left by
                // the last step. Nothing in this method writes activity.bitrateMbps.
                Ref.IntRef bitrate = new Ref.IntRef();
                bitrate.element = activity.bitrateMbps;
                Button button = new Button(activity);
                button.setText("−");
                button.setOnClickListener(new ActionClickListener(bitrate, 0, textView2));
                linearLayout2.addView(button);
                linearLayout2.addView(textView2);
                Button button2 = new Button(activity);
                button2.setText("+");
                button2.setOnClickListener(new ActionClickListener(bitrate, 1, textView2));
                linearLayout2.addView(button2);
                linearLayout.addView(linearLayout2);
                TextView textView3 = new TextView(activity);
                textView3.setTextColor(-7829368);
                textView3.setTextSize(10.0f);
                textView3.setText("Phones do not honour this exactly - the status line shows what is actually going out.");
                linearLayout.addView(textView3);
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                dialogBuilder.setTitle("Stream settings");
                // The form sits in a ScrollView so that every row can be reached when the dialog
                // is shorter than its content.
                ScrollView scrollView = new ScrollView(activity);
                scrollView.addView(linearLayout);
                dialogBuilder.setView(scrollView);
                ManagedEventPublishListener listener = new ManagedEventPublishListener(activity, editText, arrayList, arrayList2, bitrate);
                dialogBuilder.setPositiveButton("Apply", listener);
                // Cancel has no listener, so whatever was typed, chosen or stepped is dropped with
                // the dialog.
                dialogBuilder.setNegativeButton("Cancel", null);
                dialogBuilder.show();
                return;
            }
            case 11: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                PeriodScore periodScore = score.totalPoints;
                // The period is floored at 1: at period 1 a press gives 0, which clamps to 1.
                periodScore.period = MathUtils.clamp(periodScore.period - 1, 1, 20);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            // Kinds 12 to 15 call addPoint with +1 and then -1 on the true side, then with +1 and
            // -1 on the false side.
            case 12: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.addPoint(1, true);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 13: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.addPoint(-1, true);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 14: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.addPoint(1, false);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 15: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.addPoint(-1, false);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            // Kinds 16, 17, 18 and 20 call addGame: +1 and -1 for the true side, then +1 and -1
            // for the false side.
            case 16: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.addGame(1, true);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 17: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.addGame(-1, true);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 18: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.addGame(1, false);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            // Kind 19 increments awayRuns on pointStats and then floors it at zero, so a stored -3
            // becomes -2 and then 0.
            case 19: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                BaseballState baseballState2 = score.pointStats;
                baseballState2.awayRuns++;
                if (baseballState2.awayRuns < 0) {
                    baseballState2.awayRuns = 0;
                }
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 20: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.addGame(-1, false);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 21: {
                ManagedEventActivity activity = this.activity;
                // Only the court changes here; no refresh or send follows in this branch.
                activity.stepCourt(1);
                return;
            }
            case 22: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                // Kinds 22 and 23 move the set by +1 and -1 through changeSet.
                score.changeSet(1);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 23: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.changeSet(-1);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 24: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                // Each press flips the tiebreak flag.
                score.tiebreak = !score.tiebreak;
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            // Kinds 25 to 28 call addScore with +1 and -1 on the true side, then on the false
            // side.
            case 25: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.addScore(1, true);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 26: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.addScore(-1, true);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 27: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.addScore(1, false);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            case 28: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.addScore(-1, false);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
            // Same action as kind 22.
            default: {
                ManagedEventActivity activity = this.activity;
                MatchScore score = activity.score;
                score.changeSet(1);
                activity.updateScoreDisplay();
                activity.sendScore();
                return;
            }
        }
    }
}
