/*
 * Runs one of several small tasks chosen by an integer kind, with two untyped slots carrying the
 * objects that each branch casts to its own types. The branches cover several jobs: they fade a
 * view back in, merge a score JSON from a BoxResult into an activity's MatchScore, update a
 * bytes-sent counter and LIVE status, snap a zoom level to the nearest preset, show a toast, set
 * the recording chip, refresh controls after a file save, fetch a score over HTTP and pass it to
 * the UI thread, and forward a signalling payload or an ack through a StreamController. Whoever
 * builds an instance must pair each kind with the argument types its branch casts to. Otherwise
 * run() throws ClassCastException on whatever thread executes it.
 */
package app.tasks;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.scoreboard.handlers.ManagedEventRunnable;
import app.scoreboard.handlers.ScoreSendRunnable;

import app.boxscore.BoxResult;
import app.boxscore.BoxScoreClient;
import app.boxscore.MatchScore;
import app.recording.RecordingState;
import session.LiveSession;
import app.sports.BaseballState;
import app.sports.EnumIndexLookup;
import app.sports.PeriodScore;
import app.sports.Sport;
import app.sports.GamePoint;
import app.stream.SignalRelay;
import ads.player.StreamController;
import app.ui.binding.ScoreboardBinding;
import app.ui.binding.StreamScreenBinding;

import com.lorrinia.scoreboard3.ui.MainActivity;
import com.lorrinia.scoreboard3.ui.ManagedEventActivity;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import okhttp3.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Runnable that performs one of several posted tasks, selected by {@code kind0}.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(). Only 1 to 8 and 27 have their own cases, and every other value
     * falls into the default ack branch, which casts both slots as StreamController and Long.
     */
    public final int kind0;
    /**
     * First argument of the task. Depending on kind it is an activity, a BoxResult, a JsonObject
     * payload, a BoxScoreClient or a StreamController.
     */
    public final Object target0;
    /**
     * Second argument of the task: a View, an activity, a Long, a String, a RecordingState, a File
     * or a JsonObject, depending on kind.
     */
    public final Object value0;

    /**
     * The parameter order is target, kind, value, which differs from the field declaration order,
     * so callers must pass the kind in the middle position.
     */
    public TaskRunnable(Object target, int kind, Object value) {
        this.kind0 = kind;
        this.target0 = target;
        this.value0 = value;
    }

    /**
     * Each case reads its objects from target0 and value0 and returns at once. Any exception
     * thrown here goes to the thread running the task, except in case 2, where the merge is
     * wrapped and its failure only logged.
     */
    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind0;
        switch (kind) {
            // Case 1 resets the activity's tap counter and fades the given view back to fully
            // opaque over 200 ms.
            case 1:
                MainActivity mainActivity = (MainActivity) this.target0;
                View view = (View) this.value0;
                // checkNotNullParameter throws a NullPointerException naming the parameter if the
                // activity slot is null, before any field is touched.
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.tapCount = 0;
                // Cancelling first stops any alpha animation already running on the view, so the
                // new fade to 1.0 is not overridden partway.
                view.animate().cancel();
                view.animate().alpha(1.0f).setDuration(200L).start();
                return;
            // Case 2 applies a score fetch result. A result that is not ok only shows its error in
            // the sync text. An ok result merges the "score" object from state when both are
            // present, then always shows success, even if state or score was absent or the merge
            // failed.
            case 2:
                BoxResult boxResult = (BoxResult) this.target0;
                ManagedEventActivity managedEventActivity = (ManagedEventActivity) this.value0;
                if (boxResult.ok) {
                    JsonObject jsonObject = boxResult.state;
                    if (jsonObject != null) {
                        JsonObject asJsonObject = jsonObject.getAsJsonObject("score");
                        if (asJsonObject != null) {
                            // result follows Kotlin's runCatching shape: Unit.INSTANCE when every
                            // merge step finishes, or a Result.Failure wrapping the throwable
                            // otherwise.
                            Object result;
                            try {
                                MatchScore matchScore = managedEventActivity.score;
                                // score is a lateinit-style property. Reading it unset throws
                                // UninitializedPropertyAccessException, which the surrounding try
                                // catches, so it is logged as a malformed score and not thrown out
                                // of run().
                                if (matchScore == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("score");
                                    throw null;
                                }
                                // Every getIntOrDefault call passes the current value as the
                                // fallback, so a key missing from the payload leaves that field
                                // unchanged.
                                int intOrDefault = ManagedEventActivity.getIntOrDefault(asJsonObject, "currentSet", matchScore.currentSet);
                                MatchScore matchScore2 = managedEventActivity.score;
                                if (matchScore2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("score");
                                    throw null;
                                }
                                // currentSet is clamped to 0 through maxSets - 1. With maxSets 5,
                                // an incoming 7 becomes 4 and -1 becomes 0. If maxSets is 0 the
                                // range is empty, coerceIn throws IllegalArgumentException, and
                                // the failure is logged.
                                matchScore.currentSet = RangesKt.coerceIn(intOrDefault, 0, matchScore2.maxSets - 1);
                                // Home entries are copied by position into firstScores. With a
                                // length-3 array and JSON [6,4,7,5], slots 0 to 2 get 6, 4 and 7
                                // and the 5 is dropped. A shorter array leaves the later slots as
                                // they were. A non-numeric entry makes getAsInt throw, which stops
                                // the merge but keeps the writes already made.
                                JsonArray asJsonArray = asJsonObject.getAsJsonArray("home");
                                if (asJsonArray != null) {
                                    int homeIndex = 0;
                                    for (Object obj2 : asJsonArray) {
                                        int nextHomeIndex = homeIndex + 1;
                                        // This negative-index check only trips if the counter
                                        // wraps past Integer.MAX_VALUE, so it throws before an
                                        // out-of-range write.
                                        if (homeIndex < 0) {
                                            CollectionsKt.throwIndexOverflow();
                                            throw null;
                                        }
                                        JsonElement jsonElement = (JsonElement) obj2;
                                        MatchScore matchScore3 = managedEventActivity.score;
                                        if (matchScore3 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("score");
                                            throw null;
                                        }
                                        int[] homeGames = matchScore3.firstScores;
                                        if (homeIndex < homeGames.length) {
                                            homeGames[homeIndex] = jsonElement.getAsInt();
                                        }
                                        homeIndex = nextHomeIndex;
                                    }
                                }
                                // Away entries follow the same positional rule into secondScores,
                                // including dropping extras and keeping untouched trailing slots.
                                JsonArray asJsonArray2 = asJsonObject.getAsJsonArray("away");
                                if (asJsonArray2 != null) {
                                    int awayIndex = 0;
                                    for (Object obj3 : asJsonArray2) {
                                        int nextAwayIndex = awayIndex + 1;
                                        if (awayIndex < 0) {
                                            CollectionsKt.throwIndexOverflow();
                                            throw null;
                                        }
                                        JsonElement jsonElement2 = (JsonElement) obj3;
                                        MatchScore matchScore4 = managedEventActivity.score;
                                        if (matchScore4 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("score");
                                            throw null;
                                        }
                                        int[] awayGames = matchScore4.secondScores;
                                        if (awayIndex < awayGames.length) {
                                            awayGames[awayIndex] = jsonElement2.getAsInt();
                                        }
                                        awayIndex = nextAwayIndex;
                                    }
                                }
                                MatchScore matchScore5 = managedEventActivity.score;
                                if (matchScore5 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("score");
                                    throw null;
                                }
                                Sport sport = matchScore5.sport;
                                // Only tennis and beach tennis carry the tiebreak flag, per-game
                                // points and tiebreak points, so other sports skip this whole
                                // block.
                                if (sport == Sport.TENNIS || sport == Sport.BEACH_TENNIS) {
                                    // A missing or JSON-null "tiebreak" keeps the current flag,
                                    // while any other value must parse as a boolean or the merge
                                    // fails.
                                    JsonElement jsonElement3 = asJsonObject.get("tiebreak");
                                    boolean tiebreak;
                                    if (jsonElement3 != null && !jsonElement3.isJsonNull()) {
                                        tiebreak = jsonElement3.getAsBoolean();
                                    } else {
                                        MatchScore matchScore6 = managedEventActivity.score;
                                        if (matchScore6 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("score");
                                            throw null;
                                        }
                                        tiebreak = matchScore6.tiebreak;
                                    }
                                    matchScore5.tiebreak = tiebreak;
                                    MatchScore matchScore7 = managedEventActivity.score;
                                    if (matchScore7 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("score");
                                        throw null;
                                    }
                                    // Game points travel as enum ordinals. The fallback is the
                                    // current point's ordinal, and getByIndex maps the index back
                                    // to a GamePoint, with the not-null check rejecting a null
                                    // lookup result.
                                    int intOrDefault2 = ManagedEventActivity.getIntOrDefault(asJsonObject, "homePoint", matchScore7.firstGamePoints.ordinal());
                                    GamePoint byIndex = EnumIndexLookup.getByIndex(intOrDefault2);
                                    Intrinsics.checkNotNullParameter(byIndex, "<set-?>");
                                    matchScore7.firstGamePoints = byIndex;
                                    MatchScore matchScore8 = managedEventActivity.score;
                                    if (matchScore8 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("score");
                                        throw null;
                                    }
                                    GamePoint byIndex2 = EnumIndexLookup.getByIndex(ManagedEventActivity.getIntOrDefault(asJsonObject, "awayPoint", matchScore8.secondGamePoints.ordinal()));
                                    Intrinsics.checkNotNullParameter(byIndex2, "<set-?>");
                                    matchScore8.secondGamePoints = byIndex2;
                                    MatchScore matchScore9 = managedEventActivity.score;
                                    if (matchScore9 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("score");
                                        throw null;
                                    }
                                    // The flag tested here is the one just merged above, so a
                                    // payload that switches tiebreak on has its homeTb and awayTb
                                    // read in the same pass. When the flag is off, the stored
                                    // tiebreak points are left untouched.
                                    if (matchScore9.tiebreak) {
                                        matchScore9.firstTiebreakPoints = ManagedEventActivity.getIntOrDefault(asJsonObject, "homeTb", matchScore9.firstTiebreakPoints);
                                        MatchScore matchScore10 = managedEventActivity.score;
                                        if (matchScore10 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("score");
                                            throw null;
                                        }
                                        matchScore10.secondTiebreakPoints = ManagedEventActivity.getIntOrDefault(asJsonObject, "awayTb", matchScore10.secondTiebreakPoints);
                                    }
                                }
                                MatchScore matchScore11 = managedEventActivity.score;
                                if (matchScore11 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("score");
                                    throw null;
                                }
                                // Sports that report a running score take their home total, away
                                // total and period from the payload into totalPoints.
                                if (matchScore11.sport.isRunningScore()) {
                                    MatchScore matchScore12 = managedEventActivity.score;
                                    if (matchScore12 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("score");
                                        throw null;
                                    }
                                    PeriodScore periodScore = matchScore12.totalPoints;
                                    periodScore.homeScore = ManagedEventActivity.getIntOrDefault(asJsonObject, "homeScore", periodScore.homeScore);
                                    MatchScore matchScore13 = managedEventActivity.score;
                                    if (matchScore13 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("score");
                                        throw null;
                                    }
                                    PeriodScore periodScore2 = matchScore13.totalPoints;
                                    periodScore2.awayScore = ManagedEventActivity.getIntOrDefault(asJsonObject, "awayScore", periodScore2.awayScore);
                                    MatchScore matchScore14 = managedEventActivity.score;
                                    if (matchScore14 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("score");
                                        throw null;
                                    }
                                    PeriodScore periodScore3 = matchScore14.totalPoints;
                                    periodScore3.period = ManagedEventActivity.getIntOrDefault(asJsonObject, "period", periodScore3.period);
                                }
                                MatchScore matchScore15 = managedEventActivity.score;
                                if (matchScore15 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("score");
                                    throw null;
                                }
                                // Baseball merges runs, inning, half-inning, balls, strikes and
                                // outs into pointStats. Each field keeps its old value when its
                                // key is absent.
                                if (matchScore15.sport == Sport.BASEBALL) {
                                    BaseballState baseballState = matchScore15.pointStats;
                                    baseballState.homeRuns = ManagedEventActivity.getIntOrDefault(asJsonObject, "homeRuns", baseballState.homeRuns);
                                    MatchScore matchScore16 = managedEventActivity.score;
                                    if (matchScore16 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("score");
                                        throw null;
                                    }
                                    BaseballState baseballState2 = matchScore16.pointStats;
                                    baseballState2.awayRuns = ManagedEventActivity.getIntOrDefault(asJsonObject, "awayRuns", baseballState2.awayRuns);
                                    MatchScore matchScore17 = managedEventActivity.score;
                                    if (matchScore17 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("score");
                                        throw null;
                                    }
                                    BaseballState baseballState3 = matchScore17.pointStats;
                                    baseballState3.inning = ManagedEventActivity.getIntOrDefault(asJsonObject, "inning", baseballState3.inning);
                                    MatchScore matchScore18 = managedEventActivity.score;
                                    if (matchScore18 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("score");
                                        throw null;
                                    }
                                    BaseballState baseballState4 = matchScore18.pointStats;
                                    // isTop follows the same rule as tiebreak: if it is missing or
                                    // JSON null, the existing half-inning flag is kept.
                                    JsonElement jsonElement4 = asJsonObject.get("isTop");
                                    boolean isTop;
                                    if (jsonElement4 != null && !jsonElement4.isJsonNull()) {
                                        isTop = jsonElement4.getAsBoolean();
                                    } else {
                                        MatchScore matchScore19 = managedEventActivity.score;
                                        if (matchScore19 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("score");
                                            throw null;
                                        }
                                        isTop = matchScore19.pointStats.isTop;
                                    }
                                    baseballState4.isTop = isTop;
                                    MatchScore matchScore20 = managedEventActivity.score;
                                    if (matchScore20 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("score");
                                        throw null;
                                    }
                                    BaseballState baseballState5 = matchScore20.pointStats;
                                    baseballState5.balls = ManagedEventActivity.getIntOrDefault(asJsonObject, "balls", baseballState5.balls);
                                    MatchScore matchScore21 = managedEventActivity.score;
                                    if (matchScore21 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("score");
                                        throw null;
                                    }
                                    BaseballState baseballState6 = matchScore21.pointStats;
                                    baseballState6.strikes = ManagedEventActivity.getIntOrDefault(asJsonObject, "strikes", baseballState6.strikes);
                                    MatchScore matchScore22 = managedEventActivity.score;
                                    if (matchScore22 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("score");
                                        throw null;
                                    }
                                    BaseballState baseballState7 = matchScore22.pointStats;
                                    baseballState7.outs = ManagedEventActivity.getIntOrDefault(asJsonObject, "outs", baseballState7.outs);
                                }
                                // The display refreshes only when every step above succeeded. An
                                // exception anywhere jumps past this call, leaving the fields
                                // merged so far in place but not yet shown.
                                managedEventActivity.updateScoreDisplay();
                                result = Unit.INSTANCE;
                            } catch (Throwable th) {
                                result = ResultKt.createFailure(th);
                            }
                            // The failure is logged as a warning and not rethrown, so the success
                            // sync text below is still set.
                            Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                            if (failure != null) {
                                Log.w("ManagedEvent", "malformed score from box", failure);
                            }
                        }
                    }
                    managedEventActivity.updateScoreSyncText(null, true);
                    return;
                }
                // The error from the result is passed through as is, with false marking the sync
                // as failed.
                managedEventActivity.updateScoreSyncText(boxResult.error, false);
                return;
            // Case 3 reports the cumulative byte count, but only while publishing. A report that
            // arrives while not publishing is ignored.
            case 3:
                ManagedEventActivity managedEventActivity2 = (ManagedEventActivity) this.target0;
                long longValue = ((Long) this.value0).longValue();
                if (managedEventActivity2.publishing) {
                    // The first byte report after bytesFlowing was false switches the status to
                    // LIVE and logs once. Later reports skip this block while the flag stays true.
                    if (!managedEventActivity2.bytesFlowing) {
                        managedEventActivity2.bytesFlowing = true;
                        // Removing the pending timeout callback keeps it from firing after the
                        // stream has already been declared live. The field is then cleared so it
                        // is not removed twice.
                        ManagedEventRunnable modeDecider = managedEventActivity2.timeoutTask;
                        if (modeDecider != null) {
                            managedEventActivity2.mainHandler.removeCallbacks(modeDecider);
                        }
                        managedEventActivity2.timeoutTask = null;
                        managedEventActivity2.showStatus(ManagedEventActivity.PublishState.LIVE, managedEventActivity2.getStatusSummary());
                        Log.i("ManagedEvent", "Bytes are moving — treating as LIVE (" + managedEventActivity2.getStatusSummary() + ")");
                    }
                    ScoreboardBinding scoreboardBinding = managedEventActivity2.binding;
                    if (scoreboardBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    TextView textView = scoreboardBinding.bytesSentText;
                    StringBuilder sb = new StringBuilder("↑ ");
                    // Sizes use decimal units. At least 1e9 shows GB with two decimals, at least
                    // 1e6 shows MB with one decimal, at least 1000 shows whole KB by integer
                    // division, and anything smaller shows bytes. For example, 2,500,000,000 gives
                    // "↑ 2.50 GB sent", 1,234,567 gives "↑ 1.2 MB sent" and 1,999 gives "↑ 1 KB
                    // sent".
                    if (longValue >= 1000000000) {
                        // Locale.US fixes the decimal separator as a dot whatever the device
                        // locale is.
                        Locale locale = Locale.US;
                        sb.append(String.format(locale, "%.2f GB", Arrays.copyOf(new Object[]{Double.valueOf(longValue / 1.0E9d)}, 1)));
                        sb.append(" sent");
                    } else if (longValue >= 1000000) {
                        Locale locale2 = Locale.US;
                        sb.append(String.format(locale2, "%.1f MB", Arrays.copyOf(new Object[]{Double.valueOf(longValue / 1000000.0d)}, 1)));
                        sb.append(" sent");
                    } else if (longValue >= 1000) {
                        sb.append(longValue / 1000);
                        sb.append(" KB");
                        sb.append(" sent");
                    } else {
                        sb.append(longValue);
                        sb.append(" B");
                        sb.append(" sent");
                    }
                    textView.setText(sb.toString());
                    return;
                }
                return;
            // Case 4 snaps a requested zoom "level" to the closest value in the activity's
            // zoomLevels and applies it. A missing or JSON-null level does nothing, and applyLevel
            // is not called.
            case 4:
                JsonObject jsonObject2 = (JsonObject) this.target0;
                ScoreboardActivity scoreboardActivity = (ScoreboardActivity) this.value0;
                Intrinsics.checkNotNullParameter(jsonObject2, "$payload");
                Intrinsics.checkNotNullParameter(scoreboardActivity, "this$0");
                float[] fArr = scoreboardActivity.zoomLevels;
                JsonElement levelElement = jsonObject2.get("level");
                if (levelElement != null) {
                    if (levelElement.isJsonNull()) {
                        levelElement = null;
                    }
                    if (levelElement != null) {
                        float floatValue = levelElement.getAsFloat();
                        Intrinsics.checkNotNullParameter(fArr, "<this>");
                        // The loop scans indices 0 to length-1 and keeps the index with the
                        // smallest absolute distance. Because the comparison is strict, a tie
                        // keeps the earlier index. With levels [1.0, 1.5, 2.0] and a level of
                        // 1.75, the distances are 0.75, 0.25 and 0.25, so index 1 wins.
                        int length = fArr.length - 1;
                        IntIterator it = new IntRange(0, length).iterator();
                        Object valueOf;
                        if (!it.hasNext()) {
                            valueOf = null;
                        } else {
                            valueOf = it.next();
                            if (it.hasNext()) {
                                float abs = Math.abs(fArr[((Number) valueOf).intValue()] - floatValue);
                                do {
                                    Object valueOf2 = it.next();
                                    float abs2 = Math.abs(fArr[((Number) valueOf2).intValue()] - floatValue);
                                    if (Float.compare(abs, abs2) > 0) {
                                        valueOf = valueOf2;
                                        abs = abs2;
                                    }
                                } while (it.hasNext());
                            }
                        }
                        Integer num = (Integer) valueOf;
                        // An empty zoomLevels array yields no candidate, so the current index is
                        // kept. applyLevel still runs.
                        scoreboardActivity.zoomIndex = num != null ? num.intValue() : scoreboardActivity.zoomIndex;
                        scoreboardActivity.applyLevel();
                    }
                }
                return;
            // Case 5 shows the given text as a short toast on the scoreboard activity.
            case 5:
                ScoreboardActivity scoreboardActivity2 = (ScoreboardActivity) this.target0;
                String text = (String) this.value0;
                Intrinsics.checkNotNullParameter(scoreboardActivity2, "this$0");
                Intrinsics.checkNotNullParameter(text, "$text");
                Toast.makeText(scoreboardActivity2, text, Toast.LENGTH_SHORT).show();
                return;
            // Case 6 sets the recording chip from the recording state. When overlays are hidden,
            // the chip is hidden whatever the state is.
            case 6:
                final ScoreboardActivity scoreboardActivity3 = (ScoreboardActivity) this.target0;
                final RecordingState recordingState = (RecordingState) this.value0;
                Intrinsics.checkNotNullParameter(scoreboardActivity3, "this$0");
                Intrinsics.checkNotNullParameter(recordingState, "$state");
                StreamScreenBinding streamScreenBinding = scoreboardActivity3.binding;
                if (streamScreenBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                TextView textView2 = streamScreenBinding.bufferStateChip;
                Intrinsics.checkNotNullExpressionValue(textView2, "bufferStateChip");
                if (scoreboardActivity3.overlaysHidden) {
                    textView2.setVisibility(View.GONE);
                    return;
                }
                // RECORDING and PAUSED show the chip with their own label and a background built
                // by chipBackground from a fixed color value. STOPPED hides the chip, and any
                // other state leaves it as it was.
                switch (recordingState) {
                    case RECORDING:
                        textView2.setVisibility(View.VISIBLE);
                        textView2.setText("● REC");
                        textView2.setBackground(scoreboardActivity3.chipBackground(-422827478));
                        break;
                    case PAUSED:
                        textView2.setVisibility(View.VISIBLE);
                        textView2.setText("⏸ Paused — tap to record");
                        textView2.setBackground(scoreboardActivity3.chipBackground(-422803456));
                        break;
                    case STOPPED:
                        textView2.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                return;
            // Case 7 runs after a recording file result. The saved-file indicator is visible only
            // when the file is non-null, and the controls are refreshed in every case.
            case 7:
                ScoreboardActivity scoreboardActivity4 = (ScoreboardActivity) this.target0;
                File file = (File) this.value0;
                StreamScreenBinding streamScreenBinding2 = scoreboardActivity4.binding;
                if (streamScreenBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                streamScreenBinding2.savedFileIndicator.setVisibility(file != null ? View.VISIBLE : View.GONE);
                // The stream controller is synced only when a recording start time has been set,
                // meaning recordingStartedAt is positive. If the shared LiveSession has no
                // controller, that step is skipped.
                if (scoreboardActivity4.recordingStartedAt > 0) {
                    StreamController streamController = LiveSession.streamController;
                    if (streamController != null) {
                        streamController.sync();
                    }
                }
                scoreboardActivity4.refreshControls();
                return;
            // Case 8 fetches the score with a GET request to baseUrl plus "/api/score/" plus
            // scoreId. baseUrl is joined as is, so a trailing slash on it produces a double slash.
            // The BoxResult from execute is handed to the UI thread inside a ScoreSendRunnable
            // with kind 1.
            case 8:
                BoxScoreClient client = (BoxScoreClient) this.target0;
                ScoreboardActivity scoreboardActivity5 = (ScoreboardActivity) this.value0;
                // getClass() here only forces a NullPointerException if the client slot is null,
                // before the request is built.
                client.getClass();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(client.baseUrl + "/api/score/" + client.scoreId);
                // GET is given a null body, because OkHttp rejects a body on GET requests.
                requestBuilder.method("GET", null);
                BoxResult fetched = client.execute(requestBuilder.build());
                // runOnUiThread lets the ScoreSendRunnable touch views even when this branch runs
                // on a background thread.
                scoreboardActivity5.runOnUiThread(new ScoreSendRunnable(scoreboardActivity5, fetched, 1));
                return;
            // Case 27 forwards a signalling payload unchanged to the handler currently stored in
            // SignalRelay.onSignal.
            case 27:
                StreamController streamController2 = (StreamController) this.target0;
                JsonObject payload = (JsonObject) this.value0;
                Intrinsics.checkNotNullParameter(streamController2, "this$0");
                Intrinsics.checkNotNullParameter(payload, "$p");
                SignalRelay.onSignal.invoke(payload);
                return;
            // The default branch sends an "ack" message through the controller with a null second
            // argument and the boxed ackId, which may itself be null if the slot held null.
            default:
                StreamController streamController3 = (StreamController) this.target0;
                Long ackId = (Long) this.value0;
                Intrinsics.checkNotNullParameter(streamController3, "this$0");
                streamController3.send("ack", null, ackId);
                return;
        }
    }
}
