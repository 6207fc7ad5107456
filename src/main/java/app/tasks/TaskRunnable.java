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
import app.session.LiveSession;
import app.sports.BaseballState;
import app.sports.EnumIndexLookup;
import app.sports.PeriodScore;
import app.sports.Sport;
import app.sports.TennisPoint;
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

import j3.e1_2;
import j3.f1_2;
import j3.g1_2;
import j3.h0_2;
import j3.q0_2;
import j3.y0_2;
import j3.z0_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import n1.a1_2;
import n1.c0_2;
import n1.c1_2;
import n1.r0_2;
import n1.t0_2;

import u1.b0_2;
import u1.d1_2;

import v5.h1_2;
import v5.l0_2;
import v5.n0_2;

/**
 * Runnable that performs one of several posted tasks, selected by {@code kind0}.
 */
public final class TaskRunnable implements Runnable {
    /**
     * kind0 selects the branch in run. target0 and value0 are cast to the types that branch
     * expects, so a mismatched pair throws ClassCastException when run executes, not at
     * construction.
     */
    public final int kind0;
    public final Object target0;
    public final Object value0;

    /**
     * Nothing is checked here. The kind and both objects must match one of the branches in run.
     */
    public TaskRunnable(Object target, int kind, Object value) {
        this.kind0 = kind;
        this.target0 = target;
        this.value0 = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any kind without its own case, including negatives and values above 27, falls through to
        // the default branch. That branch expects a StreamController target and a Long value.
        int kind = this.kind0;
        switch (kind) {
            case 0:
                TaskDispatcher dispatcher = (TaskDispatcher) this.target0;
                TaskRequest request = (TaskRequest) this.value0;
                int marker = TaskDispatcher.initMarker;
                // The request is handed to the dispatcher's executor, and run returns without
                // waiting for it.
                dispatcher.executor.execute(new DispatchTask(request, dispatcher));
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) this.target0;
                View view = (View) this.value0;
                int defaultSlot = MainActivity.DEFAULT_SLOT;
                h8.i.e(mainActivity, "this$0");
                // This clears the pending request count before the view is shown again.
                mainActivity.pendingRequests = 0;
                // Cancelling first stops a running fade from overriding this one. The view then
                // returns to full opacity over 200 ms.
                view.animate().cancel();
                view.animate().alpha(1.0f).setDuration(200L).start();
                return;
            case 2:
                BoxResult boxResult = (BoxResult) this.target0;
                ManagedEventActivity managedEventActivity = (ManagedEventActivity) this.value0;
                o8.e_2 sharedState = ManagedEventActivity.sharedState;
                // The fetch outcome alone decides the reported sync result. Success is reported
                // even when the "score" block is missing or fails to parse. Parse failures are
                // only logged below.
                if (boxResult.ok) {
                    JsonObject jsonObject = boxResult.state;
                    if (jsonObject != null) {
                        JsonObject asJsonObject = jsonObject.getAsJsonObject("score");
                        if (asJsonObject != null) {
                            Object result;
                            try {
                                // A null score is caught by the Throwable handler and logged like
                                // a malformed payload. Fields already written before the failing
                                // step stay written, because every assignment updates the live
                                // MatchScore in place. No rollback happens.
                                MatchScore matchScore = managedEventActivity.score;
                                if (matchScore == null) {
                                    h8.i.h("score");
                                    throw null;
                                }
                                int intOrDefault = ManagedEventActivity.getIntOrDefault(asJsonObject, "currentSet", matchScore.currentSet);
                                MatchScore matchScore2 = managedEventActivity.score;
                                if (matchScore2 == null) {
                                    h8.i.h("score");
                                    throw null;
                                }
                                // The incoming set index is clamped to the valid range 0 to
                                // setCount - 1. For example, with setCount 3, a value of 5 becomes
                                // 2 and -1 becomes 0.
                                matchScore.currentSet = j9.l_2.k(intOrDefault, 0, matchScore2.setCount - 1);
                                JsonArray asJsonArray = asJsonObject.getAsJsonArray("home");
                                if (asJsonArray != null) {
                                    int homeIndex = 0;
                                    for (Object obj2 : asJsonArray) {
                                        int nextHomeIndex = homeIndex + 1;
                                        // This can only trigger if the index counter overflows.
                                        if (homeIndex < 0) {
                                            t7.j_2.r0();
                                            throw null;
                                        }
                                        JsonElement jsonElement = (JsonElement) obj2;
                                        MatchScore matchScore3 = managedEventActivity.score;
                                        if (matchScore3 == null) {
                                            h8.i.h("score");
                                            throw null;
                                        }
                                        int[] homeGames = matchScore3.homeGames;
                                        // Entries beyond the local array length are dropped. A
                                        // shorter array leaves the remaining sets unchanged. A
                                        // non-numeric entry throws and aborts the rest of the
                                        // update.
                                        if (homeIndex < homeGames.length) {
                                            homeGames[homeIndex] = jsonElement.getAsInt();
                                        }
                                        homeIndex = nextHomeIndex;
                                    }
                                }
                                JsonArray asJsonArray2 = asJsonObject.getAsJsonArray("away");
                                if (asJsonArray2 != null) {
                                    int awayIndex = 0;
                                    for (Object obj3 : asJsonArray2) {
                                        int nextAwayIndex = awayIndex + 1;
                                        if (awayIndex < 0) {
                                            t7.j_2.r0();
                                            throw null;
                                        }
                                        JsonElement jsonElement2 = (JsonElement) obj3;
                                        MatchScore matchScore4 = managedEventActivity.score;
                                        if (matchScore4 == null) {
                                            h8.i.h("score");
                                            throw null;
                                        }
                                        int[] awayGames = matchScore4.awayGames;
                                        if (awayIndex < awayGames.length) {
                                            awayGames[awayIndex] = jsonElement2.getAsInt();
                                        }
                                        awayIndex = nextAwayIndex;
                                    }
                                }
                                MatchScore matchScore5 = managedEventActivity.score;
                                if (matchScore5 == null) {
                                    h8.i.h("score");
                                    throw null;
                                }
                                Sport sport = matchScore5.sport;
                                if (sport == Sport.TENNIS || sport == Sport.BEACH_TENNIS) {
                                    JsonElement jsonElement3 = asJsonObject.get("tiebreak");
                                    boolean tiebreak;
                                    // A missing or JSON-null "tiebreak" keeps the current flag. It
                                    // is not treated as false.
                                    if (jsonElement3 != null && !jsonElement3.isJsonNull()) {
                                        tiebreak = jsonElement3.getAsBoolean();
                                    } else {
                                        MatchScore matchScore6 = managedEventActivity.score;
                                        if (matchScore6 == null) {
                                            h8.i.h("score");
                                            throw null;
                                        }
                                        tiebreak = matchScore6.tiebreak;
                                    }
                                    matchScore5.tiebreak = tiebreak;
                                    MatchScore matchScore7 = managedEventActivity.score;
                                    if (matchScore7 == null) {
                                        h8.i.h("score");
                                        throw null;
                                    }
                                    EnumIndexLookup enumIndexLookup = TennisPoint.Companion;
                                    // Points travel as enum ordinals. The current ordinal is the
                                    // default, so an absent key round-trips to the same point.
                                    int intOrDefault2 = ManagedEventActivity.getIntOrDefault(asJsonObject, "homePoint", matchScore7.homePoint.ordinal());
                                    enumIndexLookup.getClass();
                                    TennisPoint byIndex = EnumIndexLookup.getByIndex(intOrDefault2);
                                    h8.i.e(byIndex, "<set-?>");
                                    matchScore7.homePoint = byIndex;
                                    MatchScore matchScore8 = managedEventActivity.score;
                                    if (matchScore8 == null) {
                                        h8.i.h("score");
                                        throw null;
                                    }
                                    TennisPoint byIndex2 = EnumIndexLookup.getByIndex(ManagedEventActivity.getIntOrDefault(asJsonObject, "awayPoint", matchScore8.awayPoint.ordinal()));
                                    h8.i.e(byIndex2, "<set-?>");
                                    matchScore8.awayPoint = byIndex2;
                                    MatchScore matchScore9 = managedEventActivity.score;
                                    if (matchScore9 == null) {
                                        h8.i.h("score");
                                        throw null;
                                    }
                                    // This reads the tiebreak flag that was just updated from the
                                    // payload. The flag must be assigned before this check, or
                                    // tiebreak counts would follow the previous state.
                                    if (matchScore9.tiebreak) {
                                        matchScore9.homeTiebreak = ManagedEventActivity.getIntOrDefault(asJsonObject, "homeTb", matchScore9.homeTiebreak);
                                        MatchScore matchScore10 = managedEventActivity.score;
                                        if (matchScore10 == null) {
                                            h8.i.h("score");
                                            throw null;
                                        }
                                        matchScore10.awayTiebreak = ManagedEventActivity.getIntOrDefault(asJsonObject, "awayTb", matchScore10.awayTiebreak);
                                    }
                                }
                                MatchScore matchScore11 = managedEventActivity.score;
                                if (matchScore11 == null) {
                                    h8.i.h("score");
                                    throw null;
                                }
                                // Running-score sports take totals and period from the payload.
                                // Each absent key keeps its current value.
                                if (matchScore11.sport.isRunningScore()) {
                                    MatchScore matchScore12 = managedEventActivity.score;
                                    if (matchScore12 == null) {
                                        h8.i.h("score");
                                        throw null;
                                    }
                                    PeriodScore periodScore = matchScore12.periodScore;
                                    periodScore.homeScore = ManagedEventActivity.getIntOrDefault(asJsonObject, "homeScore", periodScore.homeScore);
                                    MatchScore matchScore13 = managedEventActivity.score;
                                    if (matchScore13 == null) {
                                        h8.i.h("score");
                                        throw null;
                                    }
                                    PeriodScore periodScore2 = matchScore13.periodScore;
                                    periodScore2.awayScore = ManagedEventActivity.getIntOrDefault(asJsonObject, "awayScore", periodScore2.awayScore);
                                    MatchScore matchScore14 = managedEventActivity.score;
                                    if (matchScore14 == null) {
                                        h8.i.h("score");
                                        throw null;
                                    }
                                    PeriodScore periodScore3 = matchScore14.periodScore;
                                    periodScore3.period = ManagedEventActivity.getIntOrDefault(asJsonObject, "period", periodScore3.period);
                                }
                                MatchScore matchScore15 = managedEventActivity.score;
                                if (matchScore15 == null) {
                                    h8.i.h("score");
                                    throw null;
                                }
                                if (matchScore15.sport == Sport.BASEBALL) {
                                    BaseballState baseballState = matchScore15.baseballState;
                                    baseballState.homeRuns = ManagedEventActivity.getIntOrDefault(asJsonObject, "homeRuns", baseballState.homeRuns);
                                    MatchScore matchScore16 = managedEventActivity.score;
                                    if (matchScore16 == null) {
                                        h8.i.h("score");
                                        throw null;
                                    }
                                    BaseballState baseballState2 = matchScore16.baseballState;
                                    baseballState2.awayRuns = ManagedEventActivity.getIntOrDefault(asJsonObject, "awayRuns", baseballState2.awayRuns);
                                    MatchScore matchScore17 = managedEventActivity.score;
                                    if (matchScore17 == null) {
                                        h8.i.h("score");
                                        throw null;
                                    }
                                    BaseballState baseballState3 = matchScore17.baseballState;
                                    baseballState3.inning = ManagedEventActivity.getIntOrDefault(asJsonObject, "inning", baseballState3.inning);
                                    MatchScore matchScore18 = managedEventActivity.score;
                                    if (matchScore18 == null) {
                                        h8.i.h("score");
                                        throw null;
                                    }
                                    BaseballState baseballState4 = matchScore18.baseballState;
                                    JsonElement jsonElement4 = asJsonObject.get("isTop");
                                    boolean isTop;
                                    // A missing or JSON-null "isTop" keeps the current
                                    // half-inning.
                                    if (jsonElement4 != null && !jsonElement4.isJsonNull()) {
                                        isTop = jsonElement4.getAsBoolean();
                                    } else {
                                        MatchScore matchScore19 = managedEventActivity.score;
                                        if (matchScore19 == null) {
                                            h8.i.h("score");
                                            throw null;
                                        }
                                        isTop = matchScore19.baseballState.isTop;
                                    }
                                    baseballState4.isTop = isTop;
                                    MatchScore matchScore20 = managedEventActivity.score;
                                    if (matchScore20 == null) {
                                        h8.i.h("score");
                                        throw null;
                                    }
                                    BaseballState baseballState5 = matchScore20.baseballState;
                                    baseballState5.balls = ManagedEventActivity.getIntOrDefault(asJsonObject, "balls", baseballState5.balls);
                                    MatchScore matchScore21 = managedEventActivity.score;
                                    if (matchScore21 == null) {
                                        h8.i.h("score");
                                        throw null;
                                    }
                                    BaseballState baseballState6 = matchScore21.baseballState;
                                    baseballState6.strikes = ManagedEventActivity.getIntOrDefault(asJsonObject, "strikes", baseballState6.strikes);
                                    MatchScore matchScore22 = managedEventActivity.score;
                                    if (matchScore22 == null) {
                                        h8.i.h("score");
                                        throw null;
                                    }
                                    BaseballState baseballState7 = matchScore22.baseballState;
                                    baseballState7.outs = ManagedEventActivity.getIntOrDefault(asJsonObject, "outs", baseballState7.outs);
                                }
                                // This runs only when every field above was applied without
                                // throwing.
                                managedEventActivity.renderScore();
                                result = s7.i.a;
                            } catch (Throwable th) {
                                result = g7.a_2.u(th);
                            }
                            Throwable failure = s7.f_2.a(result);
                            if (failure != null) {
                                Log.w("ManagedEvent", "malformed score from box", failure);
                            }
                        }
                    }
                    managedEventActivity.showSyncResult(null, true);
                    return;
                }
                managedEventActivity.showSyncResult(boxResult.error, false);
                return;
            case 3:
                ManagedEventActivity managedEventActivity2 = (ManagedEventActivity) this.target0;
                long longValue = ((Long) this.value0).longValue();
                // Byte counts that arrive while not publishing are ignored completely. The label
                // is not updated either.
                if (managedEventActivity2.publishing) {
                    // The first count while publishing switches the state to LIVE exactly once. It
                    // also cancels any pending mode decision so that decision cannot override LIVE
                    // later.
                    if (!managedEventActivity2.bytesFlowing) {
                        managedEventActivity2.bytesFlowing = true;
                        ManagedEventRunnable modeDecider = managedEventActivity2.modeDecider;
                        if (modeDecider != null) {
                            managedEventActivity2.handler.removeCallbacks(modeDecider);
                        }
                        managedEventActivity2.modeDecider = null;
                        managedEventActivity2.setPublishState(ManagedEventActivity.PublishState.LIVE, managedEventActivity2.modeLabel());
                        Log.i("ManagedEvent", "Bytes are moving — treating as LIVE (" + managedEventActivity2.modeLabel() + ")");
                    }
                    ScoreboardBinding scoreboardBinding = managedEventActivity2.binding;
                    if (scoreboardBinding == null) {
                        h8.i.h("binding");
                        throw null;
                    }
                    TextView textView = scoreboardBinding.bytesSentText;
                    StringBuilder sb = new StringBuilder("↑ ");
                    // Units are decimal, not binary. For example, 2,500,000,000 shows "↑ 2.50 GB
                    // sent" and 1,234,567 shows "↑ 1.2 MB sent". 1,999 shows "↑ 1 KB sent",
                    // because the KB branch uses integer division and truncates.
                    if (longValue >= 1000000000) {
                        // Locale.US fixes the decimal point as "." whatever the device locale is.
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
            case 4:
                JsonObject jsonObject2 = (JsonObject) this.target0;
                ScoreboardActivity scoreboardActivity = (ScoreboardActivity) this.value0;
                boolean running = ScoreboardActivity.running;
                h8.i.e(jsonObject2, "$payload");
                h8.i.e(scoreboardActivity, "this$0");
                float[] fArr = scoreboardActivity.levelSteps;
                JsonElement levelElement = jsonObject2.get("level");
                // A missing or JSON-null "level" leaves the level untouched, and applyLevel is not
                // called.
                if (levelElement != null) {
                    if (levelElement.isJsonNull()) {
                        levelElement = null;
                    }
                    if (levelElement != null) {
                        // This picks the index of the step closest to the requested level. For
                        // example, with steps [0.0, 0.5, 1.0] and level 0.7, the differences are
                        // 0.7, 0.2 and 0.3, so index 1 is chosen.
                        float floatValue = levelElement.getAsFloat();
                        h8.i.e(fArr, "<this>");
                        Object emptyRange = l8.c_2.g;
                        int length = fArr.length - 1;
                        l8.b_2 it = (l8.b_2) new l8.c_2(0, length, 1).iterator();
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
                                    // The strict comparison keeps the earlier index on a tie. With
                                    // steps [0.0, 1.0] and level 0.5, index 0 wins.
                                    if (Float.compare(abs, abs2) > 0) {
                                        valueOf = valueOf2;
                                        abs = abs2;
                                    }
                                } while (it.hasNext());
                            }
                        }
                        Integer num = (Integer) valueOf;
                        // An empty levelSteps array yields no candidate, so the current index is
                        // kept. applyLevel still runs.
                        scoreboardActivity.levelIndex = num != null ? num.intValue() : scoreboardActivity.levelIndex;
                        scoreboardActivity.applyLevel();
                    }
                }
                return;
            case 5:
                ScoreboardActivity scoreboardActivity2 = (ScoreboardActivity) this.target0;
                String str = (String) this.value0;
                boolean stillRunning = ScoreboardActivity.running;
                h8.i.e(scoreboardActivity2, "this$0");
                h8.i.e(str, "$text");
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(scoreboardActivity2, str, 0).show();
                return;
            case 6:
                final ScoreboardActivity scoreboardActivity3 = (ScoreboardActivity) this.target0;
                final RecordingState recordingState = (RecordingState) this.value0;
                h8.i.e(scoreboardActivity3, "this$0");
                h8.i.e(recordingState, "$state");
                StreamScreenBinding streamScreenBinding = scoreboardActivity3.binding;
                if (streamScreenBinding == null) {
                    h8.i.h("binding");
                    throw null;
                }
                TextView textView2 = streamScreenBinding.bufferStateChip;
                h8.i.d(textView2, "bufferStateChip");
                // Hidden overlays always hide the chip, regardless of the recording state.
                if (scoreboardActivity3.overlaysHidden) {
                    textView2.setVisibility(8);
                    return;
                }
                switch (recordingState) {
                    // Visibility 0 is View.VISIBLE and 8 is View.GONE.
                    case RECORDING:
                        textView2.setVisibility(0);
                        textView2.setText("● REC");
                        textView2.setBackground(scoreboardActivity3.chipBackground(-422827478));
                        break;
                    case PAUSED:
                        textView2.setVisibility(0);
                        textView2.setText("⏸ Paused — tap to record");
                        textView2.setBackground(scoreboardActivity3.chipBackground(-422803456));
                        break;
                    case STOPPED:
                        textView2.setVisibility(8);
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                ScoreboardActivity scoreboardActivity4 = (ScoreboardActivity) this.target0;
                File file = (File) this.value0;
                StreamScreenBinding streamScreenBinding2 = scoreboardActivity4.binding;
                if (streamScreenBinding2 == null) {
                    h8.i.h("binding");
                    throw null;
                }
                // The indicator is shown only when a saved file is passed. A null file hides it.
                streamScreenBinding2.savedFileIndicator.setVisibility(file != null ? 0 : 8);
                // The controller is synced only once a recording start time has been set.
                if (scoreboardActivity4.recordingStartedAt > 0) {
                    StreamController streamController = LiveSession.controller;
                    if (streamController != null) {
                        streamController.sync();
                    }
                }
                scoreboardActivity4.refreshControls();
                return;
            case 8:
                BoxScoreClient client = (BoxScoreClient) this.target0;
                ScoreboardActivity scoreboardActivity5 = (ScoreboardActivity) this.value0;
                client.getClass();
                b9.f0_2 requestBuilder = new b9.f0_2();
                // For example, eventId 42 requests baseUrl + "/api/score/42".
                requestBuilder.e(client.baseUrl + "/api/score/" + client.eventId);
                requestBuilder.c("GET", null);
                // The result is returned synchronously on this thread. It is then handed back
                // through runOnUiThread, so the UI is touched only on the main thread.
                BoxResult fetched = client.execute(requestBuilder.a());
                scoreboardActivity5.runOnUiThread(new ScoreSendRunnable(scoreboardActivity5, fetched, 1));
                return;
            case 9:
                g.f0_2 taskQueue = (g.f0_2) this.target0;
                Runnable runnable = (Runnable) this.value0;
                taskQueue.getClass();
                // The finally block makes taskQueue.a() run even when the runnable throws. The
                // exception still propagates to the caller.
                try {
                    runnable.run();
                    return;
                } finally {
                    taskQueue.a();
                }
            case 10:
                i6.s_2 eventData = (i6.s_2) this.target0;
                y0_2 pendingEvent = (y0_2) this.value0;
                q1.m_2 listeners = (q1.m_2) eventData.f;
                listeners.c(-1, new a2.d_2(eventData, pendingEvent));
                listeners.b();
                return;
            case 11:
                e1_2 owner = (e1_2) this.target0;
                l0_2 rangeBuilder = (l0_2) this.value0;
                a1.k_2 holder = owner.e;
                h1_2 compositionRange = rangeBuilder.g();
                z0_2 transformer = (z0_2) holder.d;
                q1.o_2 handler = transformer.n;
                ((l0_2) handler.e).c(compositionRange);
                transformer.o = null;
                int state = transformer.s;
                // Each transformer state s takes a different path. States other than 1, 2, 3, 5
                // and 6 go straight to z0_2.a.
                if (state != 1) {
                    if (state == 2) {
                        transformer.p = null;
                        transformer.s = 3;
                        long waitMs = q0_2.w;
                        throw null;
                    }
                    if (state == 3) {
                        transformer.s = 4;
                        throw null;
                    }
                    if (state != 5) {
                        if (state == 6) {
                            handler.d = 1;
                            z0_2.a(transformer);
                            return;
                        } else {
                            z0_2.a(transformer);
                            return;
                        }
                    }
                    transformer.s = 6;
                    j3.l_2 currentComposition = transformer.q;
                    currentComposition.getClass();
                    j3.v_2 sequence = (j3.v_2) ((j3.w_2) currentComposition.a.get(0)).a.get(0);
                    throw null;
                }
                transformer.s = 2;
                j3.l_2 composition = transformer.q;
                composition.getClass();
                j3.l_2 compositionBuilder = composition.b();
                n0_2 sequences = composition.a;
                ArrayList newSequences = new ArrayList();
                for (int i = 0; i < sequences.size(); i++) {
                    n0_2 items = ((j3.w_2) sequences.get(i)).a;
                    ArrayList newItems = new ArrayList();
                    for (int j = 0; j < items.size(); j++) {
                        j3.v_2 item = (j3.v_2) items.get(j);
                        j3.u_2 itemBuilder = item.a();
                        c0_2 mediaItem = item.a;
                        // Only the first item of each sequence gets its clipping start rewritten.
                        // The check rejects a negative result. Every item, first or not, gets b
                        // set to true.
                        if (j == 0) {
                            n1.u_2 clippingBuilder = mediaItem.e.a();
                            long clipStart = mediaItem.e.a;
                            long clippedStart = q1.v_2.t(q1.v_2.B(0L) + clipStart);
                            q1.b_2.e(clippedStart >= 0);
                            clippingBuilder.a = clippedStart;
                            n1.v_2 clipping = new n1.v_2(clippingBuilder);
                            n1.t_2 mediaItemBuilder = mediaItem.a();
                            mediaItemBuilder.d = clipping.a();
                            itemBuilder.a = mediaItemBuilder.a();
                        }
                        itemBuilder.b = true;
                        c0_2 mediaItem0 = itemBuilder.a;
                        boolean presentationMade = itemBuilder.b;
                        boolean flattenForSlowMotion = itemBuilder.c;
                        long startTimeUs = itemBuilder.d;
                        int effectsSpeedChangeRangeEndIndex = itemBuilder.e;
                        j3.x_2 accurateStartTimeUs = itemBuilder.f;
                        newItems.add(new j3.v_2(mediaItem0, presentationMade, flattenForSlowMotion, startTimeUs, effectsSpeedChangeRangeEndIndex, accurateStartTimeUs));
                    }
                    newSequences.add(new j3.w_2(0, newItems));
                }
                // A composition with no sequences is rejected here.
                q1.b_2.f(!newSequences.isEmpty(), "The composition must contain at least one EditedMediaItemSequence.");
                compositionBuilder.a = n0_2.m(newSequences);
                compositionBuilder.a();
                transformer.p.getClass();
                q0_2 exporter = transformer.p;
                // The exporter must be in state 1 before it moves to state 2.
                q1.b_2.k(exporter.q == 1);
                exporter.q = 2;
                throw null;
            case 12:
                ((k0.b_2) this.target0).h((Typeface) this.value0);
                return;
            case 13:
                q1.o_2 stateHolder = (q1.o_2) this.target0;
                ((b2.f_2) this.value0).a(stateHolder.i());
                return;
            case 14:
                ((p8.g_2) this.target0).z((q8.d_2) this.value0);
                return;
            case 15:
                u1.a_2 frameSource = (u1.a_2) this.target0;
                Exception exc = (Exception) this.value0;
                // Exceptions are wrapped through a1_2.a before they reach d.a.
                frameSource.d.a(a1_2.a(exc));
                return;
            case 16:
                u1.w_2 frameProcessor = (u1.w_2) this.target0;
                InterruptedException interruptedException = (InterruptedException) this.value0;
                frameProcessor.f.a(a1_2.a(interruptedException));
                return;
            case 17:
                u1.w_2 frameProcessor2 = (u1.w_2) this.target0;
                f3.f0_2 frameInfo = (f3.f0_2) this.value0;
                c1_2 processorListener = frameProcessor2.f;
                int code = frameInfo.e;
                processorListener.d();
                return;
            case 18:
                b0_2 pipeline = (b0_2) this.target0;
                Exception exc2 = (Exception) this.value0;
                pipeline.k.a(a1_2.a(exc2));
                return;
            case 19:
                b0_2 pipeline2 = (b0_2) this.target0;
                q1.q_2 frameSize = (q1.q_2) this.value0;
                pipeline2.k.j(frameSize.a, frameSize.b);
                return;
            case 20:
                b0_2 pipeline3 = (b0_2) this.target0;
                InterruptedException interruptedException2 = (InterruptedException) this.value0;
                pipeline3.k.a(a1_2.a(interruptedException2));
                return;
            case 21:
                b0_2 pipeline4 = (b0_2) this.target0;
                q1.h failureInfo = (q1.h) this.value0;
                pipeline4.k.a(a1_2.a(failureInfo));
                return;
            case 22:
                f1_2 renderer = (f1_2) this.target0;
                InterruptedException interruptedException3 = (InterruptedException) this.value0;
                b6.m_2 callbacks = renderer.h;
                a1_2 frameError = a1_2.a(interruptedException3);
                ((a2.d_2) callbacks.g).accept(new h0_2(5001, 0, "Video frame processing error", frameError));
                return;
            case 23:
                f1_2 renderer2 = (f1_2) this.target0;
                a1_2 frameError2 = (a1_2) this.value0;
                ((a2.d_2) renderer2.h.g).accept(new h0_2(5001, 0, "Video frame processing error", frameError2));
                return;
            case 24:
                h9.a_2 wrapper = (h9.a_2) this.target0;
                a1_2 frameError3 = (a1_2) this.value0;
                ((a2.d_2) ((g1_2) wrapper.f).g.g).accept(new h0_2(5001, 0, "Video frame processing error", frameError3));
                return;
            case 25:
                d1_2 executor = (d1_2) this.target0;
                u1.g_2 task = (u1.g_2) this.value0;
                executor.getClass();
                // Exceptions from the task are passed to executor.a instead of being thrown.
                // Errors are not caught and still propagate.
                try {
                    task.run();
                    return;
                } catch (Exception e) {
                    executor.a(e);
                    return;
                }
            case 26:
                v1.u_2 player = (v1.u_2) this.target0;
                f3.w_2 update = (f3.w_2) this.value0;
                // The pending counter drops by update.b. The update is applied only when it
                // reaches exactly zero. Earlier partial updates only record F and G.
                int pending = player.E -= update.b;
                if (update.e) {
                    player.F = update.c;
                    player.G = true;
                }
                if (pending == 0) {
                    t0_2 timeline = ((v1.l0_2) update.f).a;
                    // Moving from a non-empty timeline to an empty one resets Z to -1 and a0 to 0.
                    if (!player.Y.a.p() && timeline.p()) {
                        player.Z = -1;
                        player.a0 = 0L;
                    }
                    if (!timeline.p()) {
                        List list = Arrays.asList(((v1.q0_2) timeline).h);
                        // The timeline's child list must have one entry per element of player.q.
                        // The check enforces this before they are paired by index.
                        q1.b_2.k(list.size() == player.q.size());
                        for (int i = 0; i < list.size(); i++) {
                            ((v1.t_2) player.q.get(i)).b = (t0_2) list.get(i);
                        }
                    }
                    boolean positionDiscontinuity = true;
                    // Long.MIN_VALUE + 1 is used here as the no-position value. Every path that
                    // does not compute a position keeps it.
                    long positionUs = -9223372036854775807L;
                    if (player.G) {
                        // There is no discontinuity when both the period id and the position equal
                        // the current ones.
                        if (((v1.l0_2) update.f).b.equals(player.Y.b) && ((v1.l0_2) update.f).d == player.Y.s) {
                            positionDiscontinuity = false;
                        }
                        if (positionDiscontinuity) {
                            // For a non-empty timeline, and when b.b() is false, the requested
                            // position is shifted by the period's e offset. Otherwise it is used
                            // as given.
                            if (!timeline.p() && !((v1.l0_2) update.f).b.b()) {
                                v1.l0_2 playbackInfo = (v1.l0_2) update.f;
                                z1.z_2 mediaPeriodId = playbackInfo.b;
                                long requestedUs = playbackInfo.d;
                                Object periodUid = mediaPeriodId.a;
                                r0_2 period = player.p;
                                timeline.g(periodUid, period);
                                positionUs = requestedUs + period.e;
                            } else {
                                positionUs = ((v1.l0_2) update.f).d;
                            }
                        }
                    } else {
                        positionUs = -9223372036854775807L;
                        positionDiscontinuity = false;
                    }
                    // G is cleared on every applied update, so a seek flag never carries into the
                    // next batch.
                    player.G = false;
                    player.F((v1.l0_2) update.f, 1, positionDiscontinuity, player.F, positionUs);
                }
                return;
            case 27:
                StreamController streamController2 = (StreamController) this.target0;
                JsonObject payload = (JsonObject) this.value0;
                h8.i.e(streamController2, "this$0");
                h8.i.e(payload, "$p");
                // The payload is forwarded unchanged to the relay's listener.
                SignalRelay.onSignal.invoke(payload);
                return;
            default:
                StreamController streamController3 = (StreamController) this.target0;
                Long ackId = (Long) this.value0;
                h8.i.e(streamController3, "this$0");
                // This acknowledges the given id. A null ackId is passed through as is.
                streamController3.send("ack", null, ackId);
                return;
        }
    }

    /**
     * This always creates kind 18. The long argument is not stored.
     */
    public TaskRunnable(b0_2 pipeline, Exception exception, long ignored) {
        this.kind0 = 18;
        this.target0 = pipeline;
        this.value0 = exception;
    }
}
