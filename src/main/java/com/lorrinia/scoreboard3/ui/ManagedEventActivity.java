/*
 * Runs one phone as a managed live-event camera: it shows a camera preview, publishes it to a
 * streaming box over RTMP, and lets the operator keep a match score that is posted to the same
 * box. The publish address comes from the live session, saved preferences or a built-in default;
 * the court name parsed from it is shown, can be stepped up or down, and decides where scores go.
 * Stream callbacks from the camera library update the shared publishing and connected flags,
 * cancel or post the timeout and status tasks on the main handler, and feed status text through
 * showStatus. Score buttons change the MatchScore; sendScore then builds a JSON body and hands it
 * to a single background thread. Pause and destroy stop the stream, the preview, the Wi-Fi
 * callback and the process's network binding.
 */
package com.lorrinia.scoreboard3.ui;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.util.AppUtils;

import app.ui.binding.PlayerControlsBinding;
import app.ui.binding.ScoreboardBinding;

import app.boxscore.BoxScoreClient;
import app.boxscore.MatchScore;

import com.lorrinia.playcam.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pedro.common.ConnectChecker;
import com.pedro.library.generic.GenericCamera2;
import com.pedro.library.view.OpenGlView;

import app.scoreboard.handlers.DispatchRunnable;
import app.scoreboard.handlers.ManagedEventClickListener;
import app.scoreboard.handlers.ManagedEventRunnable;
import app.scoreboard.handlers.ScoreControlListener;
import app.scoreboard.handlers.WifiNetworkCallback;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

import session.LiveSession;

import app.sports.BaseballState;
import app.sports.PeriodScore;
import app.sports.Sport;
import app.sports.SportFinder;

import urls.UrlParts;

public final class ManagedEventActivity extends AppCompatActivity implements ConnectChecker {
    public static final Regex COURT_PARAM_PATTERN;
    public static final Regex RTMP_PATTERN;
    public ScoreboardBinding binding;
    public GenericCamera2 camera;
    /**
     * A single worker thread, so score posts run one at a time in the order sendScore queued them.
     */
    public final ExecutorService executor;
    /**
     * The connectivity system service is looked up on the first getValue call, not when the
     * activity is constructed.
     */
    public final Lazy connectivity;
    /**
     * True from the start of a publish until it is stopped, fails or disconnects. connected turns
     * true only on onConnectionSuccess. The stream callbacks use the pair to ignore events that
     * arrive after a stop.
     */
    public boolean publishing;
    public boolean connected;
    // Set by the first byte count of a publish, which switches the status to LIVE once.
    public boolean bytesFlowing;
    /**
     * Bound to the main looper, so the timeout and status tasks posted here run on the UI thread.
     */
    public final Handler mainHandler;
    /**
     * A pending task on mainHandler. onConnectionSuccess and cancelPendingTasks remove it from the
     * handler and null it.
     */
    public ManagedEventRunnable timeoutTask;
    /**
     * The repeating status task. onConnectionSuccess replaces it with a fresh one, so only one is
     * posted at a time.
     */
    public ManagedEventRunnable statusTicker;
    public WifiNetworkCallback wifiCallback;
    /**
     * Read by onConnectionFailed, which adds the mobile-data hint when this is null. onDestroy
     * clears it after unbinding the process.
     */
    public Network boundNetwork;
    /**
     * Width and height pairs indexed by resolutionIndex. resolutionLabels holds their names at the
     * same positions, so the two lists must keep the same order and length.
     */
    public final List<Pair<Integer, Integer>> resolutions;
    public final List<String> resolutionLabels;
    public final List<Integer> fpsOptions;
    public int resolutionIndex;
    public int fpsIndex;
    /**
     * Kept within 1 to 30 by onCreate and by stepBitrate.
     */
    public int bitrateMbps;
    public MatchScore score;
    /**
     * Cached score client for the current publishUrl. stepCourt nulls it, so the next sendScore
     * builds one for the new court.
     */
    public BoxScoreClient boxClient;
    /**
     * Starts empty and is filled in onCreate. Every court and score lookup parses this string.
     */
    public String publishUrl;

    static {
        COURT_PARAM_PATTERN = new Regex("[?,&]r=([^,&\\s]+)");
        RTMP_PATTERN = new Regex("^rtmps?://[^/\\s]+/(\\S+)$", RegexOption.IGNORE_CASE);
    }

    public ManagedEventActivity() {
        // Deferred so the system service is not requested before the activity has a context.
        this.connectivity = LazyKt.lazy(() -> getSystemService(CONNECTIVITY_SERVICE));
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.resolutions = CollectionsKt.listOf(new Pair<>(1280, 720), new Pair<>(1920, 1080), new Pair<>(2560, 1440), new Pair<>(3840, 2160));
        this.resolutionLabels = CollectionsKt.listOf("720p", "1080p", "1440p", "4K");
        this.fpsOptions = CollectionsKt.listOf(30, 60);
        // Index 1 is 1920x1080 and fpsIndex defaults to 0, which is 30 fps. onCreate overwrites
        // both with the clamped saved values.
        this.resolutionIndex = 1;
        this.bitrateMbps = 12;
        this.publishUrl = "";
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds a small bold caption whose top and bottom padding is 14 dp and 4 dp, converted
     * through the activity's screen density.
     */
    public static final TextView createLabel(ManagedEventActivity context, ManagedEventActivity activity, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(-7829368);
        view.setTextSize(11.0f);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setPadding(0, activity.toPixels(14), 0, activity.toPixels(4));
        return view;
    }

    /**
     * Returns the default when the key is missing or holds a JSON null. Otherwise it returns the
     * element read as an int by Gson.
     */
    public static final int getIntOrDefault(JsonObject json, String name, int defaultValue) {
        JsonElement element = json.get(name);
        JsonElement jsonElement = element != null ? (!element.isJsonNull() ? element : null) : null;
        return jsonElement != null ? jsonElement.getAsInt() : defaultValue;
    }

    /**
     * Changes a shared int holder in place and clamps it to 1..30 before updating the label. For
     * example, 29 with a delta of +5 becomes 30 and shows "30 Mbps", and 1 with a delta of -1
     * stays at 1.
     */
    public static final void stepBitrate(Ref.IntRef bitrate, TextView label, int delta) {
        bitrate.element = RangesKt.coerceIn(bitrate.element + delta, 1, 30);
        label.setText(bitrate.element + " Mbps");
    }

    // Looks up a view of the layout and fails the same way generated view bindings do.
    private static <T extends View> T requireView(View parent, int id) {
        T view = (T) AppUtils.findViewInChildren(parent, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(parent.getResources().getResourceName(id)));
        }
        return view;
    }

    /**
     * Removes both main-handler tasks and drops the references, so a task posted earlier cannot
     * fire after a stop, a failure or a pause. Calling it when nothing is pending is harmless.
     */
    public final void cancelPendingTasks() {
        if (this.timeoutTask != null) {
            this.mainHandler.removeCallbacks(this.timeoutTask);
        }
        this.timeoutTask = null;
        if (this.statusTicker != null) {
            this.mainHandler.removeCallbacks(this.statusTicker);
        }
        this.statusTicker = null;
    }

    /**
     * Three-way input: true means bound to Wi-Fi, false means not on Wi-Fi, and null means the
     * state is unknown and clears the text. onCreate passes null when there is no
     * ConnectivityManager or the callback cannot be registered.
     */
    public final void updateWifiStatus(Boolean bound) {
        String label;
        int color;
        if (Boolean.TRUE.equals(bound)) {
            label = "WI-FI (bound)";
            color = -8531040;
        } else if (Boolean.FALSE.equals(bound)) {
            label = "NOT ON WI-FI \u2014 the box cannot be reached";
            color = -1750963;
        } else {
            label = "";
            color = -6642510;
        }
        this.binding.networkText.setText(label);
        this.binding.networkText.setTextColor(color);
    }

    /**
     * Both camera and microphone must report a result of 0, which is PERMISSION_GRANTED. Missing
     * either one counts as not granted.
     */
    public final boolean hasCameraPermissions() {
        return ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0
                && ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0;
    }

    /**
     * Shows the parsed court name in upper case, or a dash when the address has none.
     */
    public final void updateCourtLabel() {
        String name = extractCourtName();
        TextView textView = this.binding.courtNameText;
        String text;
        if (name != null) {
            text = name.toUpperCase(Locale.ROOT);
        } else {
            text = "\u2014";
        }
        textView.setText(text);
    }

    /**
     * Moves the trailing number of the court name by delta, rewrites that name inside publishUrl,
     * saves the result and resets the score client. Each failure case only shows a status and
     * leaves the address unchanged.
     */
    public final void stepCourt(int delta) {
        String number;
        // The address cannot change while a stream is running, so the request is refused with a
        // message.
        if (this.publishing) {
            showStatus(PublishState.CONNECTING, "Stop publishing before changing court");
            return;
        }
        String url = this.publishUrl;
        String courtName = extractCourtName();
        if (courtName == null) {
            showStatus(PublishState.FAILED, "This address has no court name (r=\u2026) \u2014 paste the one the box gave you.");
            return;
        }
        // Walk back over the trailing digits of the court name.
        int idx = courtName.length() - 1;
        while (true) {
            if (-1 >= idx) {
                number = courtName;
                break;
            }
            if (!Character.isDigit(courtName.charAt(idx))) {
                number = courtName.substring(idx + 1);
                break;
            }
            idx--;
        }
        // A name with no trailing digits, such as "center", leaves number empty. A name made only
        // of digits, such as "12", makes the loop run past index 0 and take the whole name.
        if (number.length() == 0) {
            showStatus(PublishState.FAILED, "Court name \"" + courtName + "\" has no number to step \u2014 edit the address by hand.");
            return;
        }
        // For example, "court9" gives the prefix "court" and the number 9. A delta of +1 makes it
        // "court10", and a delta of -1 on "court1" stays at 1 because of the clamp below.
        String prefix = StringsKt.dropLast(courtName, number.length());
        int current = Integer.parseInt(number);
        int next = RangesKt.coerceIn(current + delta, 1, 99);
        // Only the first occurrence of the court name in the address is replaced. If the name is
        // not found, the address is saved unchanged.
        int start = url.indexOf(courtName);
        if (start >= 0) {
            String before = url.substring(0, start);
            String after = url.substring(courtName.length() + start);
            url = before + prefix + next + after;
        }
        this.publishUrl = url;
        // Scores follow the stream to the new court.
        this.boxClient = null;
        // Saved under the same key that onCreate reads, so the stepped court is used when the
        // screen is reopened without a session address.
        getSharedPreferences("managed_event", 0).edit().putString("publish_url", url).apply();
        updateCourtLabel();
        showStatus(PublishState.READY, "Publishing to " + prefix + next + ". Every phone must be a different court.");
    }

    /**
     * The r= parameter takes precedence. The path of an RTMP address is used only when there is no
     * r= parameter. It returns null for an empty address, an address that matches neither pattern,
     * or a blank path.
     */
    public final String extractCourtName() {
        // Trimmed first because RTMP_PATTERN is anchored at both ends and would reject surrounding
        // spaces.
        String url = StringsKt.trim((CharSequence) this.publishUrl).toString();
        MatchResult match = COURT_PARAM_PATTERN.find(url, 0);
        if (match != null) {
            return match.getGroupValues().get(1);
        }
        MatchResult rtmpMatch = RTMP_PATTERN.find(url, 0);
        if (rtmpMatch != null) {
            String path = rtmpMatch.getGroupValues().get(1);
            if (path != null && !StringsKt.isBlank(path)) {
                return path;
            }
        }
        return null;
    }

    /**
     * Returns null unless the court name contains a slash. Otherwise the warning contrasts the
     * full path with its last segment; for example, "live/court1" is reported as publishing to
     * "live/court1" rather than "court1".
     */
    public final String getPrefixWarning() {
        String court = extractCourtName();
        if (court == null || court.indexOf('/') < 0) {
            return null;
        }
        return "\u26a0 This address has an app prefix: it publishes to \"" + court + "\", NOT \"" + StringsKt.substringAfterLast(court, '/', court) + "\". The box will show a court nobody is looking for. Remove everything before the last / unless you meant it.";
    }

    /**
     * A null error with ok false is shown as "no reply".
     */
    public final void updateScoreSyncText(String error, boolean ok) {
        this.binding.scoreSyncText.setText(ok ? "SCORE \u2192 BOX" : "SCORE NOT SENT \u2014 " + (error == null ? "no reply" : error));
        this.binding.scoreSyncText.setTextColor(ok ? -8531040 : -1750963);
    }

    /**
     * Posts to the UI thread, so stream callbacks and background work can call it from any thread.
     */
    public final void showStatus(PublishState state, String message) {
        runOnUiThread(new DispatchRunnable(state, this, message, 0));
    }

    @Override
    public final void onConnectionFailed(String reason) {
        // Acts only while a publish is active or connected. A failure that arrives after a stop is
        // logged and otherwise ignored, so it cannot overwrite a newer status.
        if (this.publishing || this.connected) {
            this.publishing = false;
            this.connected = false;
            cancelPendingTasks();
            runOnUiThread(this::updatePublishButton);
            // The mobile-data hint is included only when boundNetwork is null.
            showStatus(PublishState.FAILED, "Failed: " + reason + '\n' + "No confirmation after 6s \u2014 still trying, but nothing has left this phone yet.\n\u2022 Is the box running? (START-HUB.cmd)" + (this.boundNetwork == null ? "\n\u2022 This phone is NOT bound to Wi-Fi \u2014 turn mobile data OFF and reopen this screen." : "") + "\n\u2022 Is this phone's court name unique? (r=court1, r=court2, \u2026)");
            Log.w("ManagedEvent", "Node connection failed: " + reason);
            return;
        }
        Log.w("ManagedEvent", "late onConnectionFailed: " + reason);
    }

    /**
     * Visibility 0 shows the live dot and 8 removes it from the layout. This touches views
     * directly, so callers on other threads go through runOnUiThread.
     */
    public final void updatePublishButton() {
        this.binding.publishButton.setText(this.publishing ? "STOP" : "PUBLISH");
        this.binding.liveDot.setVisibility(this.publishing ? 0 : 8);
    }

    @Override
    public final void onNewBitrate(long bitrate) {
        // The reported bitrate is divided by 1000 for display; for example, 12,000,000 shows as
        // "12000 kbps out". Reports that arrive before the connection is confirmed are not shown.
        if (this.connected) {
            showStatus(PublishState.LIVE, this.getStatusSummary() + "  \u00b7  " + (bitrate / 1000) + " kbps out");
        }
    }

    /**
     * Confirms the connection: it cancels the timeout task, shows LIVE with the settings summary
     * and replaces any earlier status ticker with a new one that first runs after 2.5 seconds.
     */
    @Override
    public final void onConnectionSuccess() {
        this.connected = true;
        if (this.timeoutTask != null) {
            this.mainHandler.removeCallbacks(this.timeoutTask);
        }
        this.timeoutTask = null;
        showStatus(PublishState.LIVE, getStatusSummary());
        if (this.statusTicker != null) {
            this.mainHandler.removeCallbacks(this.statusTicker);
        }
        ManagedEventRunnable it = new ManagedEventRunnable(this, 2);
        this.mainHandler.postDelayed(it, 2500L);
        this.statusTicker = it;
        Log.i("ManagedEvent", "Node publishing: " + getStatusSummary());
    }

    /**
     * Describes the current settings, for example "1920x1080 @ 30fps · 12 Mbps · H264/AAC", and
     * adds a warning for the device thermal status when the power service is available.
     */
    public final String getStatusSummary() {
        Pair<Integer, Integer> resolution = this.resolutions.get(this.resolutionIndex);
        String warning = resolution.getFirst().intValue() + "x" + resolution.getSecond().intValue() + " @ " + this.fpsOptions.get(this.fpsIndex).intValue() + "fps \u00b7 " + this.bitrateMbps + " Mbps \u00b7 H264/AAC";
        Object systemService = getSystemService("power");
        PowerManager pm = systemService instanceof PowerManager ? (PowerManager) systemService : null;
        if (pm != null) {
            // These are PowerManager thermal levels. None and light add nothing, moderate adds
            // "warm", severe adds "HOT", and every higher level adds the overheating warning.
            switch (pm.getCurrentThermalStatus()) {
                case 0:
                case 1:
                    break;
                case 2:
                    warning = warning + "  \u26a0 warm";
                    break;
                case 3:
                    warning = warning + "  \u26a0 HOT \u2014 quality will drop";
                    break;
                default:
                    warning = warning + "  \u26a0 OVERHEATING \u2014 this phone is about to stop";
                    break;
            }
        }
        return warning;
    }

    @Override
    public final void onConnectionStarted(String url) {
        showStatus(PublishState.CONNECTING, "Opening a connection to the box\u2026");
    }

    @Override
    public final void onAuthSuccess() {
        showStatus(PublishState.CONNECTING, "Authorized \u2014 connecting\u2026");
    }

    @Override
    public final void onAuthError() {
        showStatus(PublishState.FAILED, "The box rejected these credentials");
    }

    @Override
    public final void onDisconnect() {
        // A disconnect after the stream was already stopped is only logged.
        if (!this.publishing && !this.connected) {
            Log.w("ManagedEvent", "late onDisconnect");
            return;
        }
        // Read before the flags are reset, so the message can tell a dropped live stream apart
        // from a stream that never connected.
        boolean wasConnected = this.connected;
        this.publishing = false;
        this.connected = false;
        cancelPendingTasks();
        runOnUiThread(this::updatePublishButton);
        showStatus(PublishState.FAILED, wasConnected ? "Disconnected from the box \u2014 NOTHING IS BEING SENT." : "Never connected \u2014 nothing was sent.");
        Log.w("ManagedEvent", "Node disconnected (wasConnected=" + wasConnected + ")");
    }

    /**
     * Builds a JSON snapshot of the current score and queues it on the background executor. The
     * body always has sport, home, away, currentSet and totalSets; sport-specific fields are added
     * below.
     */
    public final void sendScore() {
        // The client is built from the base URL and the score id of publishUrl and cached. If
        // either part cannot be derived, nothing is cached and the sync text reports "no box
        // address".
        BoxScoreClient client = this.boxClient;
        if (client == null) {
            String base = UrlParts.baseUrlOf(this.publishUrl);
            if (base != null) {
                String id = UrlParts.scoreIdOf(this.publishUrl);
                client = id != null ? new BoxScoreClient(base, id) : null;
                if (client != null) {
                    this.boxClient = client;
                }
            }
        }
        if (client == null) {
            updateScoreSyncText("no box address", false);
            return;
        }
        MatchScore score2 = this.score;
        Sport sport = score2.sport;
        PeriodScore totals = score2.totalPoints;
        BaseballState inning = score2.pointStats;
        JsonObject body = new JsonObject();
        body.addProperty("sport", sport.getId());
        // Set-based sports send only the first maxSets entries of each per-set array. Baseball
        // and running-score sports send empty arrays so the body always has "home" and "away".
        if (sport != Sport.BASEBALL && !sport.isRunningScore()) {
            body.add("home", MatchScore.toJsonArray(ArraysKt.take(score2.firstScores, score2.maxSets)));
            body.add("away", MatchScore.toJsonArray(ArraysKt.take(score2.secondScores, score2.maxSets)));
        } else {
            body.add("home", new JsonArray());
            body.add("away", new JsonArray());
        }
        body.addProperty("currentSet", Integer.valueOf(score2.currentSet));
        body.addProperty("totalSets", Integer.valueOf(score2.maxSets));
        // Game points are sent as the enum's ordinal position, not its display text. The tiebreak
        // counts are sent only while a tiebreak is on.
        if (sport == Sport.TENNIS || sport == Sport.BEACH_TENNIS) {
            body.addProperty("homePoint", Integer.valueOf(score2.firstGamePoints.ordinal()));
            body.addProperty("awayPoint", Integer.valueOf(score2.secondGamePoints.ordinal()));
            body.addProperty("tiebreak", Boolean.valueOf(score2.tiebreak));
            if (score2.tiebreak) {
                body.addProperty("homeTb", Integer.valueOf(score2.firstTiebreakPoints));
                body.addProperty("awayTb", Integer.valueOf(score2.secondTiebreakPoints));
            }
        }
        // Running-score sports send totals and the period, with the period's display label from
        // the sport.
        if (sport.isRunningScore()) {
            body.addProperty("homeScore", Integer.valueOf(totals.homeScore));
            body.addProperty("awayScore", Integer.valueOf(totals.awayScore));
            body.addProperty("period", Integer.valueOf(totals.period));
            body.addProperty("periodLabel", sport.periodLabel(totals.period));
        }
        if (sport == Sport.BASEBALL) {
            body.addProperty("awayRuns", Integer.valueOf(inning.awayRuns));
            body.addProperty("homeRuns", Integer.valueOf(inning.homeRuns));
            body.addProperty("inning", Integer.valueOf(inning.inning));
            body.addProperty("isTop", Boolean.valueOf(inning.isTop));
            body.addProperty("balls", Integer.valueOf(inning.balls));
            body.addProperty("strikes", Integer.valueOf(inning.strikes));
            body.addProperty("outs", Integer.valueOf(inning.outs));
        }
        // Runs on the single worker thread, so a slow network call never blocks the UI and posts
        // arrive in click order.
        this.executor.execute(new DispatchRunnable(client, body, this));
    }

    /**
     * Checks the sport in a fixed order: baseball, running score, tennis and beach tennis, then
     * the set-based default. Only the panel that onCreate made visible is updated.
     */
    public final void updateScoreDisplay() {
        PlayerControlsBinding panel = this.binding.scorePanels;
        MatchScore score2 = this.score;
        if (score2.sport == Sport.BASEBALL) {
            panel.bbHomeRunsText.setText(String.valueOf(score2.pointStats.homeRuns));
            panel.bbAwayRunsText.setText(String.valueOf(score2.pointStats.awayRuns));
            panel.bbInningText.setText((score2.pointStats.isTop ? "\u25b2" : "\u25bc") + ' ' + score2.pointStats.inning);
            panel.bbBallsText.setText(String.valueOf(score2.pointStats.balls));
            panel.bbStrikesText.setText(String.valueOf(score2.pointStats.strikes));
            panel.bbOutsText.setText(String.valueOf(score2.pointStats.outs));
            return;
        }
        if (score2.sport.isRunningScore()) {
            panel.rsHomeScoreText.setText(String.valueOf(score2.totalPoints.homeScore));
            panel.rsAwayScoreText.setText(String.valueOf(score2.totalPoints.awayScore));
            panel.rsPeriodText.setText(score2.sport.periodLabel(score2.totalPoints.period));
            return;
        }
        if (score2.sport == Sport.TENNIS || score2.sport == Sport.BEACH_TENNIS) {
            panel.homePointText.setText(score2.tiebreak ? String.valueOf(score2.firstTiebreakPoints) : score2.firstGamePoints.getDisplay());
            panel.awayPointText.setText(score2.tiebreak ? String.valueOf(score2.secondTiebreakPoints) : score2.secondGamePoints.getDisplay());
            // currentSet is a zero-based index into the per-set arrays and is shown one-based. For
            // example, index 1 of 3 sets shows "SET 2/3".
            panel.homeGamesText.setText(String.valueOf(score2.firstScores[score2.currentSet]));
            panel.awayGamesText.setText(String.valueOf(score2.secondScores[score2.currentSet]));
            panel.tennisSetText.setText("SET " + (score2.currentSet + 1) + '/' + score2.maxSets);
            panel.tennisTiebreakButton.setAlpha(score2.tiebreak ? 1.0f : 0.5f);
            return;
        }
        panel.homeScoreText.setText(String.valueOf(score2.firstScores[score2.currentSet]));
        panel.awayScoreText.setText(String.valueOf(score2.secondScores[score2.currentSet]));
        panel.currentSetText.setText("SET " + (score2.currentSet + 1) + '/' + score2.maxSets);
    }

    /**
     * Stops the stream and ignores any error from it, then always clears both flags and the
     * pending tasks. It updates the button directly, so it must run on the main thread.
     */
    public final void stopPublishing() {
        try {
            this.camera.stopStream();
        } catch (Throwable ignored) {
            // stopping is best-effort
        }
        this.publishing = false;
        this.connected = false;
        cancelPendingTasks();
        updatePublishButton();
        showStatus(PublishState.READY, "Stopped");
    }

    /**
     * Multiplies by the screen density and truncates. For example, 14 dp at a density of 2.75 is
     * 38.5, which becomes 38 pixels.
     */
    public final int toPixels(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds the screen by hand from the inflated layout, restores the address and stream
     * settings, sets up the score panel for the chosen sport, starts watching Wi-Fi and asks for
     * camera permissions if needed.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and set as the content view after the binding is built.
        View root = getLayoutInflater().inflate(R.layout.activity_managed_event, null, false);
        TextView bigStateText = requireView(root, R.id.bigStateText);
        TextView bytesSentText = requireView(root, R.id.bytesSentText);
        TextView closeButton = requireView(root, R.id.closeButton);
        // Views whose result is discarded are still looked up, so a layout missing any of them
        // fails here with the view's resource name.
        requireView(root, R.id.controlPanel);
        TextView courtDownButton = requireView(root, R.id.courtDownButton);
        TextView courtNameText = requireView(root, R.id.courtNameText);
        TextView courtUpButton = requireView(root, R.id.courtUpButton);
        TextView eventNameText = requireView(root, R.id.eventNameText);
        requireView(root, R.id.headerRow);
        View liveDot = requireView(root, R.id.liveDot);
        TextView networkText = requireView(root, R.id.networkText);
        OpenGlView openGlView = requireView(root, R.id.openGlView);
        TextView publishButton = requireView(root, R.id.publishButton);
        View scorePanelsView = requireView(root, R.id.scorePanels);
        ImageButton awayDecrementButton = requireView(scorePanelsView, R.id.awayDecrementButton);
        ImageButton awayGamesMinusButton = requireView(scorePanelsView, R.id.awayGamesMinusButton);
        ImageButton awayGamesPlusButton = requireView(scorePanelsView, R.id.awayGamesPlusButton);
        TextView awayGamesText = requireView(scorePanelsView, R.id.awayGamesText);
        ImageButton awayIncrementButton = requireView(scorePanelsView, R.id.awayIncrementButton);
        ImageButton awayPointMinusButton = requireView(scorePanelsView, R.id.awayPointMinusButton);
        ImageButton awayPointPlusButton = requireView(scorePanelsView, R.id.awayPointPlusButton);
        TextView awayPointText = requireView(scorePanelsView, R.id.awayPointText);
        TextView awayScoreText = requireView(scorePanelsView, R.id.awayScoreText);
        requireView(scorePanelsView, R.id.awayTeamLabel);
        LinearLayout baseballScorePanel = requireView(scorePanelsView, R.id.baseballScorePanel);
        requireView(scorePanelsView, R.id.bbAwayLabel);
        ImageButton bbAwayRunsMinusButton = requireView(scorePanelsView, R.id.bbAwayRunsMinusButton);
        ImageButton bbAwayRunsPlusButton = requireView(scorePanelsView, R.id.bbAwayRunsPlusButton);
        TextView bbAwayRunsText = requireView(scorePanelsView, R.id.bbAwayRunsText);
        ImageButton bbBallsMinusButton = requireView(scorePanelsView, R.id.bbBallsMinusButton);
        ImageButton bbBallsPlusButton = requireView(scorePanelsView, R.id.bbBallsPlusButton);
        TextView bbBallsText = requireView(scorePanelsView, R.id.bbBallsText);
        TextView bbHalfButton = requireView(scorePanelsView, R.id.bbHalfButton);
        requireView(scorePanelsView, R.id.bbHomeLabel);
        ImageButton bbHomeRunsMinusButton = requireView(scorePanelsView, R.id.bbHomeRunsMinusButton);
        ImageButton bbHomeRunsPlusButton = requireView(scorePanelsView, R.id.bbHomeRunsPlusButton);
        TextView bbHomeRunsText = requireView(scorePanelsView, R.id.bbHomeRunsText);
        ImageButton bbInningMinusButton = requireView(scorePanelsView, R.id.bbInningMinusButton);
        ImageButton bbInningPlusButton = requireView(scorePanelsView, R.id.bbInningPlusButton);
        TextView bbInningText = requireView(scorePanelsView, R.id.bbInningText);
        ImageButton bbOutsMinusButton = requireView(scorePanelsView, R.id.bbOutsMinusButton);
        ImageButton bbOutsPlusButton = requireView(scorePanelsView, R.id.bbOutsPlusButton);
        TextView bbOutsText = requireView(scorePanelsView, R.id.bbOutsText);
        ImageButton bbStrikesMinusButton = requireView(scorePanelsView, R.id.bbStrikesMinusButton);
        ImageButton bbStrikesPlusButton = requireView(scorePanelsView, R.id.bbStrikesPlusButton);
        TextView bbStrikesText = requireView(scorePanelsView, R.id.bbStrikesText);
        ImageButton currentSetDecrementButton = requireView(scorePanelsView, R.id.currentSetDecrementButton);
        ImageButton currentSetIncrementButton = requireView(scorePanelsView, R.id.currentSetIncrementButton);
        TextView currentSetText = requireView(scorePanelsView, R.id.currentSetText);
        ImageButton homeDecrementButton = requireView(scorePanelsView, R.id.homeDecrementButton);
        ImageButton homeGamesMinusButton = requireView(scorePanelsView, R.id.homeGamesMinusButton);
        ImageButton homeGamesPlusButton = requireView(scorePanelsView, R.id.homeGamesPlusButton);
        TextView homeGamesText = requireView(scorePanelsView, R.id.homeGamesText);
        ImageButton homeIncrementButton = requireView(scorePanelsView, R.id.homeIncrementButton);
        ImageButton homePointMinusButton = requireView(scorePanelsView, R.id.homePointMinusButton);
        ImageButton homePointPlusButton = requireView(scorePanelsView, R.id.homePointPlusButton);
        TextView homePointText = requireView(scorePanelsView, R.id.homePointText);
        TextView homeScoreText = requireView(scorePanelsView, R.id.homeScoreText);
        requireView(scorePanelsView, R.id.homeTeamLabel);
        requireView(scorePanelsView, R.id.rsAwayLabel);
        ImageButton rsAwayMinus = requireView(scorePanelsView, R.id.rsAwayMinus);
        TextView rsAwayPlus1 = requireView(scorePanelsView, R.id.rsAwayPlus1);
        TextView rsAwayPlus2 = requireView(scorePanelsView, R.id.rsAwayPlus2);
        TextView rsAwayPlus3 = requireView(scorePanelsView, R.id.rsAwayPlus3);
        TextView rsAwayScoreText = requireView(scorePanelsView, R.id.rsAwayScoreText);
        requireView(scorePanelsView, R.id.rsHomeLabel);
        ImageButton rsHomeMinus = requireView(scorePanelsView, R.id.rsHomeMinus);
        TextView rsHomePlus1 = requireView(scorePanelsView, R.id.rsHomePlus1);
        TextView rsHomePlus2 = requireView(scorePanelsView, R.id.rsHomePlus2);
        TextView rsHomePlus3 = requireView(scorePanelsView, R.id.rsHomePlus3);
        TextView rsHomeScoreText = requireView(scorePanelsView, R.id.rsHomeScoreText);
        ImageButton rsPeriodMinus = requireView(scorePanelsView, R.id.rsPeriodMinus);
        ImageButton rsPeriodPlus = requireView(scorePanelsView, R.id.rsPeriodPlus);
        TextView rsPeriodText = requireView(scorePanelsView, R.id.rsPeriodText);
        LinearLayout runningScorePanel = requireView(scorePanelsView, R.id.runningScorePanel);
        LinearLayout scorePanel = requireView(scorePanelsView, R.id.scorePanel);
        requireView(scorePanelsView, R.id.tennisAwayLabel);
        requireView(scorePanelsView, R.id.tennisHomeLabel);
        LinearLayout tennisScorePanel = requireView(scorePanelsView, R.id.tennisScorePanel);
        ImageButton tennisSetMinusButton = requireView(scorePanelsView, R.id.tennisSetMinusButton);
        ImageButton tennisSetPlusButton = requireView(scorePanelsView, R.id.tennisSetPlusButton);
        TextView tennisSetText = requireView(scorePanelsView, R.id.tennisSetText);
        TextView tennisTiebreakButton = requireView(scorePanelsView, R.id.tennisTiebreakButton);
        // Groups every score control for the four sport panels; updateScoreDisplay and the
        // listener setup below read them through this binding.
        PlayerControlsBinding scorePanels = new PlayerControlsBinding(awayDecrementButton, awayGamesMinusButton, awayGamesPlusButton,
                awayGamesText, awayIncrementButton, awayPointMinusButton, awayPointPlusButton,
                awayPointText, awayScoreText, baseballScorePanel, bbAwayRunsMinusButton,
                bbAwayRunsPlusButton, bbAwayRunsText, bbBallsMinusButton, bbBallsPlusButton,
                bbBallsText, bbHalfButton, bbHomeRunsMinusButton, bbHomeRunsPlusButton,
                bbHomeRunsText, bbInningMinusButton, bbInningPlusButton, bbInningText,
                bbOutsMinusButton, bbOutsPlusButton, bbOutsText, bbStrikesMinusButton,
                bbStrikesPlusButton, bbStrikesText, currentSetDecrementButton, currentSetIncrementButton,
                currentSetText, homeDecrementButton, homeGamesMinusButton, homeGamesPlusButton,
                homeGamesText, homeIncrementButton, homePointMinusButton, homePointPlusButton,
                homePointText, homeScoreText, rsAwayMinus, rsAwayPlus1,
                rsAwayPlus2, rsAwayPlus3, rsAwayScoreText, rsHomeMinus,
                rsHomePlus1, rsHomePlus2, rsHomePlus3, rsHomeScoreText,
                rsPeriodMinus, rsPeriodPlus, rsPeriodText, runningScorePanel,
                scorePanel, tennisScorePanel, tennisSetMinusButton, tennisSetPlusButton,
                tennisSetText, tennisTiebreakButton);
        FrameLayout scorePanelsRoot = requireView(root, R.id.scorePanelsRoot);
        TextView scoreSyncText = requireView(root, R.id.scoreSyncText);
        ImageButton settingsButton = requireView(root, R.id.settingsButton);
        requireView(root, R.id.statusBoard);
        TextView statusText = requireView(root, R.id.statusText);
        this.binding = new ScoreboardBinding((ConstraintLayout) root, bigStateText, bytesSentText, closeButton,
                courtDownButton, courtNameText, courtUpButton, eventNameText, liveDot,
                networkText, openGlView, publishButton, scorePanels, scorePanelsRoot,
                scoreSyncText, settingsButton, statusText);
        setContentView(this.binding.root);
        // Keeps the display awake while this screen is shown, so the operator's view stays on
        // during a long stream.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The activity is passed as the ConnectChecker, so the stream callbacks of this class
        // receive its events.
        this.camera = new GenericCamera2(this.binding.openGlView, this);
        SharedPreferences prefs = getSharedPreferences("managed_event", 0);
        // The address is taken from the live session first, then from the saved preferences, then
        // from the built-in default.
        String url = LiveSession.publishUrl;
        if (url == null) {
            url = prefs.getString("publish_url", null);
            if (url == null) {
                url = "rtmp://192.168.0.250:1935/court1";
            }
        }
        this.publishUrl = url;
        String eventName = LiveSession.eventName;
        if (eventName != null) {
            this.binding.eventNameText.setText(eventName);
        }
        // Saved values are clamped into range, so a stale or corrupt preference cannot index past
        // the lists. For example, a saved index of 7 becomes 3, which is 4K.
        this.resolutionIndex = RangesKt.coerceIn(prefs.getInt("res_idx", 1), 0, this.resolutions.size() - 1);
        this.fpsIndex = RangesKt.coerceIn(prefs.getInt("fps_idx", 0), 0, this.fpsOptions.size() - 1);
        this.bitrateMbps = RangesKt.coerceIn(prefs.getInt("bitrate_mbps", 12), 1, 30);
        // Each control gets its own listener instance with a distinct code.
        this.binding.settingsButton.setOnClickListener(new ManagedEventClickListener(this, 10));
        this.binding.courtUpButton.setOnClickListener(new ManagedEventClickListener(this, 21));
        this.binding.courtDownButton.setOnClickListener(new ScoreControlListener(this, 2));
        this.binding.publishButton.setOnClickListener(new ScoreControlListener(this, 9));
        this.binding.closeButton.setOnClickListener(new ScoreControlListener(this, 10));
        // The intent extra takes precedence over the saved match sport.
        String sportId = getIntent().getStringExtra("extra_sport");
        if (sportId == null) {
            sportId = getSharedPreferences("stream_prefs", 0).getString("match_sport", null);
        }
        MatchScore matchScore = new MatchScore(SportFinder.fromId(sportId));
        int sets = getSharedPreferences("stream_prefs", 0).getInt("match_sets", 3);
        // Only 3 or 5 sets are accepted; any other saved value, such as 4, falls back to 3.
        matchScore.maxSets = (sets == 3 || sets == 5) ? sets : 3;
        this.score = matchScore;
        PlayerControlsBinding panel = this.binding.scorePanels;
        // All four panels are hidden first so that exactly one is shown by the branch below.
        panel.scorePanel.setVisibility(8);
        panel.tennisScorePanel.setVisibility(8);
        panel.baseballScorePanel.setVisibility(8);
        panel.runningScorePanel.setVisibility(8);
        this.binding.scorePanelsRoot.setVisibility(0);
        Sport sport = this.score.sport;
        if (sport == Sport.BASEBALL) {
            panel.baseballScorePanel.setVisibility(0);
            panel.bbHomeRunsPlusButton.setOnClickListener(new ScoreControlListener(this, 11));
            panel.bbHomeRunsMinusButton.setOnClickListener(new ManagedEventClickListener(this, 7));
            panel.bbAwayRunsPlusButton.setOnClickListener(new ManagedEventClickListener(this, 19));
            panel.bbAwayRunsMinusButton.setOnClickListener(new ScoreControlListener(this, 1));
            panel.bbInningPlusButton.setOnClickListener(new ScoreControlListener(this, 3));
            panel.bbInningMinusButton.setOnClickListener(new ScoreControlListener(this, 4));
            panel.bbHalfButton.setOnClickListener(new ScoreControlListener(this, 5));
            panel.bbBallsPlusButton.setOnClickListener(new ScoreControlListener(this, 6));
            panel.bbBallsMinusButton.setOnClickListener(new ScoreControlListener(this, 7));
            panel.bbStrikesPlusButton.setOnClickListener(new ScoreControlListener(this, 8));
            panel.bbStrikesMinusButton.setOnClickListener(new ScoreControlListener(this, 12));
            panel.bbOutsPlusButton.setOnClickListener(new ScoreControlListener(this, 13));
            panel.bbOutsMinusButton.setOnClickListener(new ScoreControlListener(this, 14));
        } else if (sport.isRunningScore()) {
            panel.runningScorePanel.setVisibility(0);
            // The +2 and +3 buttons only make sense for basketball.
            int extraVisibility = this.score.sport == Sport.BASKETBALL ? 0 : 8;
            panel.rsHomePlus2.setVisibility(extraVisibility);
            panel.rsHomePlus3.setVisibility(extraVisibility);
            panel.rsAwayPlus2.setVisibility(extraVisibility);
            panel.rsAwayPlus3.setVisibility(extraVisibility);
            panel.rsHomePlus1.setOnClickListener(new ManagedEventClickListener(this, 0));
            panel.rsHomePlus2.setOnClickListener(new ManagedEventClickListener(this, 1));
            panel.rsHomePlus3.setOnClickListener(new ManagedEventClickListener(this, 2));
            panel.rsHomeMinus.setOnClickListener(new ManagedEventClickListener(this, 3));
            panel.rsAwayPlus1.setOnClickListener(new ManagedEventClickListener(this, 4));
            panel.rsAwayPlus2.setOnClickListener(new ManagedEventClickListener(this, 5));
            panel.rsAwayPlus3.setOnClickListener(new ManagedEventClickListener(this, 6));
            panel.rsAwayMinus.setOnClickListener(new ManagedEventClickListener(this, 8));
            panel.rsPeriodPlus.setOnClickListener(new ManagedEventClickListener(this, 9));
            panel.rsPeriodMinus.setOnClickListener(new ManagedEventClickListener(this, 11));
        } else {
            if (sport != Sport.TENNIS && sport != Sport.BEACH_TENNIS) {
                panel.scorePanel.setVisibility(0);
                panel.homeIncrementButton.setOnClickListener(new ManagedEventClickListener(this, 25));
                panel.homeDecrementButton.setOnClickListener(new ManagedEventClickListener(this, 26));
                panel.awayIncrementButton.setOnClickListener(new ManagedEventClickListener(this, 27));
                panel.awayDecrementButton.setOnClickListener(new ManagedEventClickListener(this, 28));
                panel.currentSetIncrementButton.setOnClickListener(new ManagedEventClickListener(this, 29));
                panel.currentSetDecrementButton.setOnClickListener(new ScoreControlListener(this, 0));
            } else {
                panel.tennisScorePanel.setVisibility(0);
                panel.homePointPlusButton.setOnClickListener(new ManagedEventClickListener(this, 12));
                panel.homePointMinusButton.setOnClickListener(new ManagedEventClickListener(this, 13));
                panel.awayPointPlusButton.setOnClickListener(new ManagedEventClickListener(this, 14));
                panel.awayPointMinusButton.setOnClickListener(new ManagedEventClickListener(this, 15));
                panel.homeGamesPlusButton.setOnClickListener(new ManagedEventClickListener(this, 16));
                panel.homeGamesMinusButton.setOnClickListener(new ManagedEventClickListener(this, 17));
                panel.awayGamesPlusButton.setOnClickListener(new ManagedEventClickListener(this, 18));
                panel.awayGamesMinusButton.setOnClickListener(new ManagedEventClickListener(this, 20));
                panel.tennisSetPlusButton.setOnClickListener(new ManagedEventClickListener(this, 22));
                panel.tennisSetMinusButton.setOnClickListener(new ManagedEventClickListener(this, 23));
                panel.tennisTiebreakButton.setOnClickListener(new ManagedEventClickListener(this, 24));
            }
        }
        updateScoreDisplay();
        // Without a ConnectivityManager the Wi-Fi state is shown as unknown and no callback is
        // kept.
        ConnectivityManager manager = (ConnectivityManager) this.connectivity.getValue();
        if (manager == null) {
            updateWifiStatus(null);
        } else {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            WifiNetworkCallback callback = new WifiNetworkCallback(this, manager);
            this.wifiCallback = callback;
            try {
                // Watches only Wi-Fi networks. If registration throws, the state is shown as
                // unknown, but wifiCallback stays set and onDestroy still tries to unregister it
                // inside its own catch.
                manager.registerNetworkCallback(request, callback);
            } catch (Throwable e) {
                Log.w("ManagedEvent", "registerNetworkCallback failed", e);
                updateWifiStatus(null);
            }
        }
        updateCourtLabel();
        String warning = getPrefixWarning();
        // A prefix warning replaces the default prompt, so it is the first thing shown.
        showStatus(PublishState.READY, warning == null ? "Enter the box address and tap PUBLISH" : warning);
        // The request code 4021 must match the check in onRequestPermissionsResult.
        if (!hasCameraPermissions()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                    4021);
        }
    }

    /**
     * Each cleanup step is wrapped in its own try block, so a failure in one does not skip the
     * next.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        WifiNetworkCallback callback = this.wifiCallback;
        if (callback != null) {
            try {
                ConnectivityManager manager = (ConnectivityManager) this.connectivity.getValue();
                if (manager != null) {
                    manager.unregisterNetworkCallback(callback);
                }
            } catch (Throwable ignored) {
                // the callback may already be gone
            }
        }
        this.wifiCallback = null;
        try {
            ConnectivityManager manager = (ConnectivityManager) this.connectivity.getValue();
            if (manager != null) {
                // Passing null removes any binding of the whole process to a network.
                manager.bindProcessToNetwork(null);
            }
        } catch (Throwable ignored) {
            // unbinding is best-effort
        }
        this.boundNetwork = null;
        // shutdownNow interrupts a running post and discards queued posts, so score updates still
        // waiting are dropped when the screen closes.
        this.executor.shutdownNow();
    }

    /**
     * A running stream is stopped whenever the screen leaves the foreground, and the camera
     * preview is released.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (this.publishing) {
            stopPublishing();
        }
        cancelPendingTasks();
        if (this.camera.isOnPreview()) {
            try {
                this.camera.stopPreview();
            } catch (Throwable ignored) {
                // preview may already be stopped
            }
        }
    }

    /**
     * Starts the preview once both permissions are granted for this screen's request. Results for
     * other request codes are ignored.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 4021) {
            return;
        }
        if (hasCameraPermissions()) {
            try {
                this.camera.startPreview();
            } catch (Throwable ignored) {
                // preview failures are not reported here
            }
            return;
        }
        showStatus(PublishState.FAILED,
                "Camera and microphone are required. Grant them in Android Settings \u2192 Apps \u2192 PlayCam \u2192 Permissions.");
    }

    /**
     * Restarts the preview when returning to the screen, unless it is already running or a publish
     * is still active.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!this.camera.isOnPreview() && !this.publishing) {
            try {
                this.camera.startPreview();
            } catch (Throwable ignored) {
                // preview failures are not reported here
            }
        }
    }

    /**
     * The state passed with every status message.
     */
    public enum PublishState {
        READY,
        CONNECTING,
        LIVE,
        FAILED
    }
}
