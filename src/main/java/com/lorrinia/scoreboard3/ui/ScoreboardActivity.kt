/*
 * The score lives in match plus the homeScores and awayScores arrays, currentSet, maxSets and
 * tiebreakActive kept here. Each change goes through rule, which copies these into match, runs one
 * step and copies the result back. adjustTeamScore then redraws, saves and, for a team's point,
 * cuts the current clip and reports a score event. Drawing is debounced: refreshScoreboardDisplay
 * fills the panels and ScoreboardView, and 80 ms later renderOverlayNow draws a bitmap for the
 * stream overlay filter. A first successful connection opens a broadcast session in beginSession;
 * endSession closes it by flushing impressions, marks and the game upload, each written to a store
 * before its post. Many steps run as numbered handler objects, such as ScoreboardUiTask(this, n),
 * on the main thread.
 */
package com.lorrinia.scoreboard3.ui

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ads.player.CompanionController
import app.editor.ClipStore
import app.editor.GameStorage
import app.recording.AdImpressionStore
import app.recording.ArchivedRally
import app.recording.BookmarkManager
import app.recording.Bookmark
import app.recording.RecordingState
import app.recording.RecordingStore
import app.recording.ReplayBufferManager
import app.recording.ScoreEvent
import app.scoreboard.ScoreboardView
import app.scoreboard.handlers.ActionLongClickListener
import app.scoreboard.handlers.AdManifestLoader
import app.scoreboard.handlers.BitrateStepListener
import app.scoreboard.handlers.BookmarkSaveJob
import app.scoreboard.handlers.DispatchRunnable
import app.scoreboard.handlers.FeatureGateLoader
import app.scoreboard.handlers.FileUploadTask
import app.scoreboard.handlers.HouseAdBitmapLoader
import app.scoreboard.handlers.LayoutChangeListener
import app.scoreboard.handlers.LowerThirdDisplayCoroutine
import app.scoreboard.handlers.MarkTarget
import app.scoreboard.handlers.MuteOnPreparedListener
import app.scoreboard.handlers.ReplayBackgroundJob
import app.scoreboard.handlers.ReplayClickListener
import app.scoreboard.handlers.ReplayErrorListener
import app.scoreboard.handlers.ReplayExportJob
import app.scoreboard.handlers.ResolutionChangeListener
import app.scoreboard.handlers.ScoreboardActionListener
import app.scoreboard.handlers.ScoreboardButtonListener
import app.scoreboard.handlers.ScoreboardCancelListener
import app.scoreboard.handlers.ScoreboardDialogListener
import app.scoreboard.handlers.ScoreboardUiTask
import app.scoreboard.handlers.SelectionClickListener
import app.scoreboard.handlers.ServiceFactory
import app.scoreboard.handlers.SingletonFactory
import app.scoreboard.handlers.StreamSettingsListener
import app.scoreboard.handlers.SuspendTask
import app.scoreboard.handlers.ToggleClickListener
import app.scoreboard.handlers.UiThreadCallback
import app.scoreboard.handlers.ViewClickListener
import session.LiveSession
import app.sports.BaseballState
import app.sports.EnumIndexLookup
import app.sports.PeriodScore
import app.sports.Sport
import app.sports.SportFinder
import app.tasks.TaskRunnable
import app.replay.PlayerCompletionListener
import app.replay.StreamReplayPlayer
import app.replay.ReplayTaskCoroutine
import app.replay.ScoreboardCoroutine
import app.ui.binding.StreamScreenBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.JsonObject
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.data.platform.AdImpressionDto
import com.lorrinia.scoreboard3.data.platform.AdImpressionsRequest
import com.lorrinia.scoreboard3.data.platform.AdManifestResponse
import com.lorrinia.scoreboard3.data.platform.AdTriggers
import com.lorrinia.scoreboard3.data.platform.AssignmentTeams
import com.lorrinia.scoreboard3.data.platform.DeviceTokenStore
import com.lorrinia.scoreboard3.data.platform.EventAssignment
import com.lorrinia.scoreboard3.data.platform.EventAssignmentStore
import com.lorrinia.scoreboard3.data.platform.FeatureGate
import com.lorrinia.scoreboard3.data.platform.GameData
import com.lorrinia.scoreboard3.data.platform.GameMark
import com.lorrinia.scoreboard3.data.platform.GameUploadRequest
import com.lorrinia.scoreboard3.data.platform.HouseAd
import com.lorrinia.scoreboard3.data.platform.LowerThirdTrigger
import com.lorrinia.scoreboard3.data.platform.PlatformApiClient
import com.lorrinia.scoreboard3.data.platform.PlatformApiService
import com.lorrinia.scoreboard3.data.platform.ScoreEventDto
import com.lorrinia.scoreboard3.editor.ClipMeta
import com.lorrinia.scoreboard3.editor.GameMeta
import com.lorrinia.scoreboard3.editor.GamePickerActivity
import com.lorrinia.scoreboard3.services.StreamForegroundService
import com.pedro.common.ConnectChecker
import com.pedro.encoder.input.gl.render.filters.`object`.ImageObjectFilterRender
import com.pedro.library.rtmp.RtmpCamera2
import com.pedro.library.util.BitrateAdapter
import app.boxscore.BoxScoreClient
import app.boxscore.MatchScore
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import urls.UrlParts

/**
 * The live scoreboard: keeps the match score, streams the camera with the score overlay over
 * RTMP, cuts the per-play replay buffer for the editor, and runs replays, bookmarks and ads.
 * Handlers in app.scoreboard.handlers reach its state through the public fields below.
 */
class ScoreboardActivity : AppCompatActivity(), ConnectChecker, CompanionController, BitrateAdapter.Listener {

    /**
     * isStreamActive counts CONNECTING, LIVE and RECONNECTING as active. IDLE, FAILED and STOPPING
     * are not, and that split drives the back-press flags in setStreamStatus and the buttons in
     * refreshControls.
     */
    enum class StreamState { IDLE, CONNECTING, LIVE, RECONNECTING, FAILED, STOPPING }

    lateinit var binding: StreamScreenBinding
    lateinit var rtmpCamera: RtmpCamera2
    /**
     * A second name for rtmpCamera. Reading either before onCreate assigns it throws, because
     * rtmpCamera is lateinit.
     */
    val rtmpCamera2: RtmpCamera2 get() = rtmpCamera

    @JvmField var streamState = StreamState.IDLE
    /** The user wants to be live; a dropped connection is retried only while this is set. */
    @JvmField var wantsLive = false
    /**
     * Reconnects since the last successful connection. onConnectionSuccess resets it to 0,
     * connectionLost raises it up to MAX_RECONNECTS, and startStream shows RECONNECTING instead of
     * CONNECTING while it is above 0.
     */
    @JvmField var reconnectAttempts = 0
    @JvmField var adBreakPending = false
    /** Managed-node mode (extra_managed_node): publishes to a court box, no ads or recording. */
    @JvmField var managedNode = false
    /**
     * A zero-based slot. loadAdImage reads the unsuffixed prefs for 0 and keys ending in
     * _slot_(n+1) for slot n. For example, adSlot 2 reads ad_image_url_slot_3.
     */
    @JvmField var adSlot = 0
    @JvmField var audioDisabled = false
    /**
     * applyZoom passes zoomLevels[zoomIndex] to the camera, so zoomIndex must stay within 0..4. An
     * index outside that range throws inside runCatching and leaves the zoom unchanged.
     */
    @JvmField val zoomLevels = floatArrayOf(1f, 1.5f, 2f, 3f, 4f)
    @JvmField var zoomIndex = 0
    @JvmField var currentRecordingFile: File? = null
    @JvmField var autoGoLiveReset = false
    /** Detail shown instead of the RECONNECTING / FAILED status text. */
    @JvmField var statusDetail: String? = null
    /** Start of the broadcast (ms); 0 while no broadcast session is open. */
    @JvmField var broadcastStartMs = 0L
    /**
     * Created disabled, so back presses behave normally until something enables it. Once enabled,
     * back opens the stop-and-leave dialog instead of closing the screen.
     */
    @JvmField val backPressCallback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = confirmExitWhileLive()
    }
    /** Set once the "archive evicting" notice has been shown. */
    @JvmField var evictionNoticeShown = false
    /**
     * VOLLEYBALL holds only until onCreate replaces it with SportFinder.fromId of the intent extra
     * or the saved pref.
     */
    @JvmField var sport = Sport.VOLLEYBALL
    /** The match's score rules; runningScore and baseballState are its totals and count, as the handlers read them. */
    private lateinit var match: MatchScore
    /**
     * runningScore and baseballState are the same objects match holds, as set in newMatch. Writing
     * their fields changes the match's totals directly, and replacing match needs newMatch to
     * re-point them.
     */
    lateinit var runningScore: PeriodScore
    lateinit var baseballState: BaseballState
    /**
     * onCreate maps any requested value other than 5 to 3, and applyRemoteScore accepts only 3 or
     * 5.
     */
    @JvmField var maxSets = 3
    /**
     * One entry per set. homeScores[currentSet] is read for the game and set texts, so currentSet
     * must stay below the array size. newMatch sizes both arrays to maxSets.
     */
    @JvmField var homeScores = IntArray(3)
    @JvmField var awayScores = IntArray(3)
    @JvmField var currentSet = 0
    @JvmField var tiebreakActive = false
    @JvmField var lookbackSeconds = 5
    @JvmField var clipList: MutableList<File>? = null
    /**
     * Score pushes to the box that are still outstanding. pushScoreToBox raises it before
     * queueing, and while it is above 0 applyRemoteScore ignores incoming state.
     */
    @JvmField val pendingRequests = AtomicInteger()
    /**
     * pollBox queues a poll only when it can flip this from false to true, so no new poll is
     * queued while an earlier one still holds it.
     */
    @JvmField val isBusy = AtomicBoolean()
    /** Consecutive box polls without an answer. */
    @JvmField var consecutiveFailures = 0
    /** The box has answered at least once. */
    @JvmField var everAnswered = false
    /**
     * A main-looper handler used for the overlay debounce, the box poll, the ad clear, lower
     * thirds and reconnect attempts. onDestroy removes all of its pending callbacks at once.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField var lowerThirdTask: ScoreboardUiTask? = null
    @JvmField var adCreativeId: String? = null
    @JvmField var adBreakStartMs = 0L
    @JvmField var adBreakPositionMs = 0L
    /**
     * Reset to 0 when the set actually changes. maybeShowLowerThird compares it with the trigger's
     * per-set limit.
     */
    @JvmField var currentRally = 0
    @JvmField var lastLowerThirdAtMs = 0L
    @JvmField var bugCreativeId: String? = null
    @JvmField var bugSinceMs = 0L
    @JvmField var adSponsorPending = false
    @JvmField var replayCreativeId: String? = null
    @JvmField var replaySponsorStartMs = 0L
    /** Offset of the replay sponsor in the broadcast (ms). */
    @JvmField var replaySponsorOffsetMs = 0L
    /** Lowest bitrate (bps) the adaptive bitrate may pick. */
    @JvmField var bitrateMin = 0
    /**
     * The ceiling for adaptive bitrate. prepareEncoders sets it together with bitrateMin and
     * videoBitrate, and onBitrateAdapted clamps suggestions into bitrateMin..bitrateHigh.
     */
    @JvmField var bitrateHigh = 0
    /**
     * The bitrate last given to the encoder. It is written into each cut clip's sidecar and into
     * replay marks.
     */
    @JvmField var videoBitrate = 0
    @JvmField var overlaysHidden = false
    @JvmField var recordingStartedAt = 0L
    @JvmField var adTriggers: AdTriggers? = null
    /** House ads of the ad manifest. */
    @JvmField var houseAds: List<HouseAd> = emptyList()
    /**
     * Maps a creative id to a reason. flushImpressions turns each entry into a bug impression
     * carrying that suppressedReason.
     */
    @JvmField val adImpressionLabels = mutableMapOf<String, String>()
    /**
     * Every access in this class is under synchronized(pendingMarks). The same lock also guards
     * marksInFlight, so a batch is chosen and recorded as in flight in one step.
     */
    @JvmField val pendingMarks = ArrayList<GameMark>()
    /** The pending marks that a post on its way already carries (under the pendingMarks lock). */
    private val marksInFlight = HashSet<GameMark>()
    /**
     * The size of the stream frame and the overlay bitmap. prepareEncoders swaps the pair in
     * portrait, so 1280x720 becomes 720x1280.
     */
    @JvmField var streamWidth = 1280
    @JvmField var streamHeight = 720

    /**
     * Each lazy is built by ServiceFactory with a number. The typed getters below cast the value,
     * so the number and the cast type must agree, or the first read throws ClassCastException.
     */
    private val impressionStoreLazy = lazy(ServiceFactory(this, 0))
    private val bookmarksLazy = lazy(ServiceFactory(this, 1))
    private val connectivityLazy = lazy(ServiceFactory(this, 2))
    private val tokenStoreLazy = lazy(ServiceFactory(this, 3))
    private val apiServiceLazy = lazy(ServiceFactory(this, 4))
    private val replayManagerLazy = lazy(ServiceFactory(this, 6))
    private val scoreboardViewLazy = lazy(ServiceFactory(this, 8))
    private val replayViewModelLazy = lazy(ServiceFactory(this, 9))
    private val featureGateLazy = lazy(FeatureGateLoader(this))
    /**
     * Built by shared SingletonFactory factories. boxExecutorLazy's value is cast to
     * ExecutorService and carries the box pushes and polls.
     */
    private val gameStoreLazy = lazy(SingletonFactory.defaultFactory)
    private val boxExecutorLazy = lazy(SingletonFactory.singleThreadFactory)

    val featureGate: FeatureGate get() = featureGateLazy.value as FeatureGate
    val tokenStore: DeviceTokenStore get() = tokenStoreLazy.value as DeviceTokenStore
    val apiService: PlatformApiService get() = apiServiceLazy.value as PlatformApiService
    val platformApi: PlatformApiService get() = apiService
    val bookmarkManager: BookmarkManager get() = bookmarksLazy.value as BookmarkManager
    val impressionStore: AdImpressionStore get() = impressionStoreLazy.value as AdImpressionStore
    val exporter: RecordingStore get() = gameStoreLazy.value as RecordingStore
    val replayManager: ReplayBufferManager get() = replayManagerLazy.value as ReplayBufferManager
    val replayViewModel: StreamReplayPlayer get() = replayViewModelLazy.value as StreamReplayPlayer
    val stateHolder: StreamReplayPlayer get() = replayViewModel
    val scoreboardView: ScoreboardView get() = scoreboardViewLazy.value as ScoreboardView

    private var homeName = "HOME"
    private var awayName = "AWAY"
    /**
     * Default team colours as ARGB ints. onCreate and applyTeams keep them when no parsable colour
     * is given.
     */
    private var homeColor = 0xFFE5392F.toInt()
    private var awayColor = 0xFF1F6FB2.toInt()
    @JvmField var portrait = false
    private var adaptive = false
    /**
     * Set while a replay is shown on the stream itself. attachOverlay then leaves the replay's
     * image in place. clearReplayState resets the player and closes the replay sponsor impression
     * only when this is set.
     */
    private var replayOnAir = false
    /** Start of the open broadcast session (ms); stays set until endSession has closed it. */
    private var sessionStartMs = 0L
    /**
     * The trigger name of the lower third on air. It is stored with the impression when
     * recordAdImpression closes it.
     */
    private var lowerThirdTrigger: String? = null
    private var boxClient: BoxScoreClient? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Clips still to play in the current replay. playNextClip takes them from the front.
     */
    private val replayQueue = ArrayDeque<File>()
    private val scoreEvents = ArrayList<ScoreEventDto>()
    private val impressions = ArrayList<AdImpressionDto>()
    private val overlayFilter = ImageObjectFilterRender()
    private val bitrateAdapter = BitrateAdapter(this)
    /**
     * One Runnable instance, so scheduleDebounce can remove the pending render before posting it
     * again.
     */
    private val renderOverlay = Runnable { renderOverlayNow() }
    /**
     * One instance, so onAdImageReady can remove a pending clear before posting a new one. A
     * second ad break then gets its full duration.
     */
    private val adClearTask = ScoreboardUiTask(this, 12)
    /**
     * pollBox posts this same instance and onPause removes it, which stops the 2 s polling loop.
     */
    private val boxPoll: Runnable = Runnable { pollBox() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("stream_prefs", 0)
        managedNode = intent.getBooleanExtra("extra_managed_node", false)
        // The intent extra is used first, then the saved match_sport pref.
        sport = SportFinder.fromId(intent.getStringExtra("extra_sport") ?: prefs.getString("match_sport", null))
        // Only 5 is kept; 3, 4 or a missing value all give 3.
        maxSets = if (intent.getIntExtra("extra_match_sets", prefs.getInt("match_sets", 3)) == 5) 5 else 3
        // newMatch sizes the set arrays from maxSets and builds the match for sport, so it must
        // follow the two lines above.
        newMatch()
        // Blank names count as missing. The order is the extra, then the saved name, then the
        // built-in default.
        homeName = intent.getStringExtra("extra_home_team_name")?.ifBlank { null }
            ?: prefs.getString("home_team_name", null)?.ifBlank { null } ?: homeName
        awayName = intent.getStringExtra("extra_away_team_name")?.ifBlank { null }
            ?: prefs.getString("away_team_name", null)?.ifBlank { null } ?: awayName
        // An extra, when present, wins over the saved colour. The pref is parsed only as the
        // default, and an unparsable pref keeps the built-in colour.
        homeColor = intent.getIntExtra("extra_home_team_color", parseColor(prefs.getString("home_team_color", null), homeColor))
        awayColor = intent.getIntExtra("extra_away_team_color", parseColor(prefs.getString("away_team_color", null), awayColor))
        portrait = prefs.getBoolean("stream_portrait", false)
        requestedOrientation = if (portrait) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        binding = StreamScreenBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The camera draws into the GL preview with this activity as its ConnectChecker, so the
        // onConnection and onAuth callbacks below receive the stream's events.
        rtmpCamera = RtmpCamera2(binding.glPreview, this)
        binding.glPreview.addOnLayoutChangeListener(LayoutChangeListener(0, this))
        wireControls()
        onBackPressedDispatcher.addCallback(this, backPressCallback)
        replayManager.stateCallback = UiThreadCallback(this, 0)
        replayManager.archiveCallback = UiThreadCallback(this, 1)
        if (featureGate.saveReplaysLocally) bookmarkManager.maxBookmarks = Int.MAX_VALUE
        exporter.dir = File(filesDir, "game_uploads")
        // Runs after the team names are known, since the saved score is accepted only for the same
        // names. It also runs before refreshScoreboardDisplay, so the first draw already shows the
        // restored score.
        restoreLiveScore()
        refreshScoreboardDisplay()
        // These tasks are run directly, not posted, so they act on the state set above before
        // onCreate returns.
        for (mode in intArrayOf(10, 15, 0, 3)) ScoreboardUiTask(this, mode).run()
        updateMicButton()
        refreshStatus()
        // 4022 is the request code that onRequestPermissionsResult checks before posting task 9.
        if (!hasAllPermissions()) ActivityCompat.requestPermissions(this, PERMISSIONS, 4022)
        if (!managedNode) {
            // The ad manifest loads on IO. Managed-node mode never loads it.
            lifecycleScope.launch(Dispatchers.IO) { AdManifestLoader(this@ScoreboardActivity, "android", "live").load() }
        }
        retryUploads()
        // Uploads are retried at startup and again each time a default network becomes available,
        // hopping to the UI thread first. A failed registration is swallowed, leaving only the
        // startup retry.
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = runOnUiThread { retryUploads() }
        }.also { cb -> runCatching { (connectivityLazy.value as ConnectivityManager).registerDefaultNetworkCallback(cb) } }
        armAutoGoLive(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The foreground notification's Stop ends the live stream; the screen keeps the intent of its match.
        if (intent.action == "com.lorrinia.scoreboard3.action.STREAM_STOP") {
            if (isStreamActive()) stopStream()
            return
        }
        // Any other intent replaces the stored one, so later extra reads see the new intent.
        // boxClient keeps the client it already built from the earlier one.
        setIntent(intent)
        armAutoGoLive(intent)
    }

    override fun onResume() {
        super.onResume()
        // This screen acts as the live-session controller while in front. onPause clears the slot
        // only if it still holds this instance.
        LiveSession.controller = this
        mainHandler.post(ScoreboardUiTask(this, 9))
        // In managed mode this starts the box polling loop. pollBox reposts itself every 2 s until
        // onPause removes it.
        if (managedNode) mainHandler.post(boxPoll)
        // SuspendTask 0 with "resume" runs only on devices that have been a court at some point.
        if (EventAssignmentStore.hasEverBeenCourt(this)) {
            lifecycleScope.launch { SuspendTask(0, this@ScoreboardActivity, null, "resume").invokeSuspend() }
        }
    }

    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(boxPoll)
        // The identity check keeps a newer screen that already took the controller slot from being
        // cleared.
        if (LiveSession.controller === this) LiveSession.controller = null
        // The stream goes on in the background (the foreground service holds it); only an idle
        // preview is stopped.
        if (!isStreamActive() && rtmpCamera.isOnPreview()) rtmpCamera.stopPreview()
    }

    override fun onDestroy() {
        // Stops without the "Stream stopped" message while the screen is going away.
        if (isStreamActive()) stopStreamSilently()
        super.onDestroy()
        if (replayOnAir) replayViewModel.reset()
        // Recording and preview are stopped on their own, whatever the stream did. Errors from
        // stopRecord are ignored so teardown continues.
        if (rtmpCamera.isRecording()) runCatching { rtmpCamera.stopRecord() }
        if (rtmpCamera.isOnPreview()) rtmpCamera.stopPreview()
        // A null token removes every pending callback and message: the box poll, debounced render,
        // ad clear, lower third and reconnect attempts.
        mainHandler.removeCallbacksAndMessages(null)
        networkCallback?.let { cb -> runCatching { (connectivityLazy.value as ConnectivityManager).unregisterNetworkCallback(cb) } }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Task 9 is posted, as in onResume, only for this screen's request code and only once both
        // permissions are granted.
        if (requestCode == 4022 && hasAllPermissions()) mainHandler.post(ScoreboardUiTask(this, 9))
    }

    private fun armAutoGoLive(intent: Intent) {
        // Without the extra nothing happens; the reset flag is read only when a go-live is
        // requested.
        if (!intent.getBooleanExtra("extra_auto_go_live", false)) return
        autoGoLiveReset = intent.getBooleanExtra("extra_auto_go_live_reset", false)
        intent.removeExtra("extra_auto_go_live")
        // The extra was removed from this Intent object, so handling the same object again finds
        // no request. The task is posted, so it runs after the current callback finishes.
        mainHandler.post(ScoreboardUiTask(this, 11))
    }

    private fun wireControls() {
        val b = binding
        // Two local helpers attach ScoreboardActionListener or ScoreboardButtonListener with a
        // number per view. The number and the listener type together decide the action, so the
        // same number on the two types is unrelated.
        fun actions(vararg pairs: Pair<View, Int>) = pairs.forEach { (v, id) -> v.setOnClickListener(ScoreboardActionListener(this, id)) }
        fun buttons(vararg pairs: Pair<View, Int>) = pairs.forEach { (v, id) -> v.setOnClickListener(ScoreboardButtonListener(this, id)) }
        // The rewind button gets action 17 where replays may be saved locally, otherwise 28.
        actions(b.fastForwardButton to 2, b.settingsButton to 3, b.cancelRetryButton to 4, b.shopButton to 5, b.giftButton to 6,
            b.donateButton to 7, b.lockButton to 8, b.retryButton to 9, b.volumeButton to 10, b.fullscreenButton to 12,
            b.microphoneButton to 13, b.muteMicButton to 14, b.stopButton to 15, b.bufferStateChip to 16,
            b.rewindButton to (if (featureGate.saveReplaysLocally) 17 else 28), b.rightLabelView to 18, b.zoomInButton to 19,
            b.savedFileIndicator to 20, b.goLiveButton to 21, b.exposureButton to 27)
        b.fastForwardButton.setOnLongClickListener(ActionLongClickListener(this, 0))
        b.hideUiButton.setOnClickListener { applyUiMode(!overlaysHidden) }
        // The shop, gift, donate and lock buttons are hidden in managed-node mode.
        for (v in listOf(b.shopButton, b.giftButton, b.donateButton, b.lockButton)) v.visibility = if (managedNode) View.GONE else View.VISIBLE
        val p = b.scorePanels
        // All four panels are hidden, then the when below shows exactly one. Its first matching
        // branch wins, so BASEBALL is tested before isRunningScore.
        for (panel in listOf(p.scorePanel, p.tennisScorePanel, p.baseballScorePanel, p.runningScorePanel)) panel.visibility = View.GONE
        when {
            sport == Sport.BASEBALL -> {
                p.baseballScorePanel.visibility = View.VISIBLE
                buttons(p.bbAwayRunsPlusButton to 11, p.bbAwayRunsMinusButton to 12, p.bbHomeRunsPlusButton to 13,
                    p.bbHomeRunsMinusButton to 14, p.bbHalfButton to 17, p.bbBallsPlusButton to 18, p.bbBallsMinusButton to 19,
                    p.bbStrikesPlusButton to 21, p.bbStrikesMinusButton to 22, p.bbOutsPlusButton to 23,
                    p.bbOutsMinusButton to 24, p.bbInningPlusButton to 27, p.bbInningMinusButton to 28)
            }
            sport.isRunningScore -> {
                p.runningScorePanel.visibility = View.VISIBLE
                // The +2 and +3 buttons show only for basketball; other running-score sports score
                // by one.
                val extra = if (sport == Sport.BASKETBALL) View.VISIBLE else View.GONE
                for (v in listOf(p.rsHomePlus2, p.rsHomePlus3, p.rsAwayPlus2, p.rsAwayPlus3)) v.visibility = extra
                buttons(p.rsHomePlus1 to 0, p.rsHomePlus2 to 1, p.rsHomePlus3 to 2, p.rsHomeMinus to 3, p.rsAwayPlus1 to 4,
                    p.rsAwayPlus2 to 5, p.rsAwayPlus3 to 6, p.rsAwayMinus to 7, p.rsPeriodPlus to 8, p.rsPeriodMinus to 10)
            }
            // Tennis mixes both listener types. For example, home point plus is action 29 on
            // ScoreboardActionListener, while away point plus is 20 on ScoreboardButtonListener.
            sport == Sport.TENNIS || sport == Sport.BEACH_TENNIS -> {
                p.tennisScorePanel.visibility = View.VISIBLE
                actions(p.homePointPlusButton to 29, p.awayPointMinusButton to 1, p.awayGamesPlusButton to 23,
                    p.awayGamesMinusButton to 24, p.tennisSetPlusButton to 25, p.tennisSetMinusButton to 26)
                buttons(p.homePointMinusButton to 9, p.awayPointPlusButton to 20, p.homeGamesPlusButton to 15, p.homeGamesMinusButton to 16)
                p.tennisTiebreakButton.setOnClickListener(ToggleClickListener(this, 0))
            }
            else -> {
                // Every remaining sport uses the generic set panel.
                p.scorePanel.visibility = View.VISIBLE
                actions(p.homeIncrementButton to 11, p.homeDecrementButton to 22, p.currentSetDecrementButton to 0)
                buttons(p.awayIncrementButton to 25, p.awayDecrementButton to 26)
                p.currentSetIncrementButton.setOnClickListener(ToggleClickListener(this, 1))
            }
        }
        // Replay length choices, up to the plan's lookback.
        val max = featureGate.maxReplayLookbackSeconds
        // The choices are the steps up to the plan's maximum, and if none fit, the maximum alone.
        // For example, a maximum of 10 gives 5s and 8s, and a maximum of 3 gives just 3s. ifEmpty
        // guarantees first() below has an element.
        val values = intArrayOf(5, 8, 12, 20, 30).filter { it <= max }.ifEmpty { listOf(max) }.toIntArray()
        // The shortest choice is preselected whenever the controls are wired.
        lookbackSeconds = values.first()
        val choices = ArrayList<View>()
        for (seconds in values) {
            val choice = TextView(this).apply { text = "${seconds}s"; setTextColor(-1); setPadding(24, 16, 24, 16) }
            choices.add(choice)
            b.retryRow.addView(choice)
        }
        // values and choices were built in the same loop, so index i matches in both. Each
        // listener gets the whole list to re-highlight the row.
        choices.forEachIndexed { i, v -> v.setOnClickListener(SelectionClickListener(this, values[i], values, choices)) }
        highlightSelectedButtons(values, this, choices)
    }

    // ---- Score keeping -------------------------------------------------------------------------

    fun applyScoreDelta(delta: Int, home: Boolean) {
        // match adjusts its totals, which runningScore shares. The common path then treats this as
        // a team point, so any non-zero delta, minus included, reaches onScoreEvent.
        match.adjustTotalPoints(delta, home)
        adjustTeamScore(delta, if (home) "home" else "away")
    }

    /** Baseball runs. */
    fun addPoints(delta: Int, home: Boolean) {
        // Runs stay within 0..99; for example, 99 plus 1 stays 99.
        if (home) baseballState.homeRuns = (baseballState.homeRuns + delta).coerceIn(0, 99)
        else baseballState.awayRuns = (baseballState.awayRuns + delta).coerceIn(0, 99)
        adjustTeamScore(delta, if (home) "home" else "away")
    }

    /** Baseball inning; a new inning starts at the top with a fresh count. */
    fun adjustPeriod(delta: Int) {
        // The inning stays within 1..99. A change either way resets to the top of the inning with
        // balls, strikes and outs cleared.
        baseballState.inning = (baseballState.inning + delta).coerceIn(1, 99)
        baseballState.isTop = true
        baseballState.balls = 0
        baseballState.strikes = 0
        baseballState.outs = 0
        // A null team means redraw and save only, with no clip cut and no score event.
        adjustTeamScore(0, null)
    }

    /** The common path after any score change: redraw, persist, and for a team's point cut the play. */
    fun adjustTeamScore(delta: Int, team: String?) {
        refreshScoreboardDisplay()
        persistLiveScore()
        // A zero delta or null team skips the play cut, so period, inning and game changes never
        // cut clips.
        if (team != null && delta != 0) onScoreEvent(team, delta)
    }

    fun adjustHomeScore(delta: Int) = adjustSetScore(delta, true)

    fun adjustAwayScore(delta: Int) = adjustSetScore(delta, false)

    private fun adjustSetScore(delta: Int, home: Boolean) {
        // rule copies the arrays in and out around MatchScore.addScore, so adjustTeamScore sees
        // the new numbers.
        rule { it.addScore(delta, home) }
        adjustTeamScore(delta, if (home) "home" else "away")
    }

    fun addHomePoint(delta: Int) = tennisPoint(delta, true)

    fun adjustAwayPoint(delta: Int) = tennisPoint(delta, false)

    /** GamePoint steps (advantage where the sport has it, beach tennis' point at forty takes the game), tiebreak counts. */
    private fun tennisPoint(delta: Int, home: Boolean) {
        rule { it.addPoint(delta, home) }
        adjustTeamScore(delta, if (home) "home" else "away")
    }

    fun addHomeGame(delta: Int) = addGame(delta, true)

    fun addAwayGame(delta: Int) = addGame(delta, false)

    private fun addGame(delta: Int, home: Boolean) {
        rule { it.addGame(delta, home) }
        // Games pass a null team, so adding a game redraws and saves but cuts no clip and sends no
        // event.
        adjustTeamScore(delta, null)
    }

    fun changeSet(delta: Int) {
        val before = currentSet
        rule { it.changeSet(delta) }
        // When the rule leaves currentSet unchanged, as at the first or last set, nothing else
        // happens. Only a real move resets currentRally, and only a forward move may show a
        // set-break lower third.
        if (currentSet == before) return
        currentRally = 0
        refreshScoreboardDisplay()
        persistLiveScore()
        if (delta > 0) maybeShowLowerThird(true)
    }

    /** Score reset for a remote go-live that asks for it. */
    fun resetState() {
        newMatch()
        refreshScoreboardDisplay()
        persistLiveScore()
    }

    private fun newMatch() {
        match = MatchScore(sport)
        // runningScore and baseballState are re-pointed at the new match's objects; references
        // kept elsewhere still see the old ones.
        runningScore = match.totalPoints
        baseballState = match.pointStats
        homeScores = IntArray(maxSets)
        awayScores = IntArray(maxSets)
        currentSet = 0
        tiebreakActive = false
    }

    /**
     * Runs a MatchScore rule on the score as the handlers keep it: the sets, set pointer, set count and tiebreak flag go
     * in, the sets and set pointer come back (StreamSettingsListener swaps the arrays when the set count changes).
     */
    private fun rule(step: (MatchScore) -> Unit) {
        // The copy-in starts at index 0 of m's arrays, and copyInto throws
        // IndexOutOfBoundsException if those arrays are shorter than homeScores or awayScores.
        val m = match
        homeScores.copyInto(m.firstScores)
        awayScores.copyInto(m.secondScores)
        m.currentSet = currentSet
        m.maxSets = maxSets
        m.tiebreak = tiebreakActive
        step(m)
        m.firstScores.copyInto(homeScores, 0, 0, homeScores.size)
        m.secondScores.copyInto(awayScores, 0, 0, awayScores.size)
        // Only the sets and the set pointer come back. A rule that changes m.tiebreak or m.maxSets
        // does not reach tiebreakActive or maxSets here, and the copy-out takes just
        // homeScores.size entries.
        currentSet = m.currentSet
    }

    /**
     * Writes every panel's texts whatever the sport, then sets up ScoreboardView for the layout in
     * use. It ends with scheduleDebounce, so a burst of changes renders the stream overlay once.
     */
    fun refreshScoreboardDisplay() {
        val p = binding.scorePanels
        val bb = baseballState
        p.bbHomeRunsText.text = bb.homeRuns.toString()
        p.bbAwayRunsText.text = bb.awayRuns.toString()
        p.bbInningText.text = (if (bb.isTop) "▲ " else "▼ ") + bb.inning
        p.bbBallsText.text = bb.balls.toString()
        p.bbStrikesText.text = bb.strikes.toString()
        p.bbOutsText.text = bb.outs.toString()
        p.rsHomeScoreText.text = runningScore.homeScore.toString()
        p.rsAwayScoreText.text = runningScore.awayScore.toString()
        p.rsPeriodText.text = sport.periodLabel(runningScore.period)
        // During a tiebreak the numeric tiebreak points replace the GamePoint text such as 30 or
        // AD.
        p.homePointText.text = if (tiebreakActive) match.firstTiebreakPoints.toString() else match.firstGamePoints.display
        p.awayPointText.text = if (tiebreakActive) match.secondTiebreakPoints.toString() else match.secondGamePoints.display
        p.homeGamesText.text = homeScores[currentSet].toString()
        p.awayGamesText.text = awayScores[currentSet].toString()
        // The set is shown one-based: currentSet 1 with 3 sets reads SET 2/3.
        p.tennisSetText.text = "SET ${currentSet + 1}/$maxSets"
        p.tennisTiebreakButton.alpha = if (tiebreakActive) 1f else 0.5f
        p.homeScoreText.text = homeScores[currentSet].toString()
        p.awayScoreText.text = awayScores[currentSet].toString()
        p.currentSetText.text = "SET ${currentSet + 1}/$maxSets"
        val view = scoreboardView
        view.homeColor = homeColor
        view.awayColor = awayColor
        when {
            sport == Sport.BASEBALL -> {
                // Baseball and running-score layouts pass empty set arrays and then set their own
                // numbers. layoutMode 1 is the baseball layout and 2 the running score.
                view.updateMatch(homeName, awayName, emptyArray(), emptyArray(), 0, -1)
                view.layoutMode = 1
                view.homeScore = bb.homeRuns
                view.awayScore = bb.awayRuns
                view.inning = bb.inning
                view.arrowUp = bb.isTop
                view.balls = bb.balls
                view.strikes = bb.strikes
                view.outs = bb.outs
            }
            sport.isRunningScore -> {
                view.updateMatch(homeName, awayName, emptyArray(), emptyArray(), 0, -1)
                view.layoutMode = 2
                view.homeSets = runningScore.homeScore
                view.awaySets = runningScore.awayScore
                view.periodLabel = sport.periodLabel(runningScore.period)
            }
            else -> {
                // Set sports show one column per set played so far. For tennis, the current point
                // is added, read back from the panel text just written. For example, in set 2 at
                // 6-4, 3-2, 30-15, home gets 6, 3, 30.
                val sets = 0..currentSet
                val tennis = sport == Sport.TENNIS || sport == Sport.BEACH_TENNIS
                val home = sets.map { homeScores[it].toString() } + if (tennis) listOf(p.homePointText.text.toString()) else emptyList()
                val away = sets.map { awayScores[it].toString() } + if (tennis) listOf(p.awayPointText.text.toString()) else emptyList()
                view.updateMatch(homeName, awayName, home.toTypedArray(), away.toTypedArray(), currentSet, -1)
            }
        }
        scheduleDebounce()
    }

    /** Saves the score, sends it to the court box in managed mode, and tells the companion. */
    fun persistLiveScore() {
        // One JSON snapshot feeds all three: the saved pref, the box push in managed mode, and the
        // companion sync.
        val score = scoreJson()
        saveLiveScore(score)
        if (managedNode) pushScoreToBox(score)
        LiveSession.streamController?.sync()
    }

    /** Applies a score state of the box (or a companion snapshot): {"score": {…}} as the box echoes it. */
    fun applyRemoteScore(state: JsonObject) {
        // While a push is on its way, the state here is older than the score on the screen.
        if (pendingRequests.get() > 0) return
        // With no score object nothing changes, not even a redraw.
        val s = state.getAsJsonObject("score") ?: return
        // Fields are applied one at a time inside runCatching. A bad value, such as text where a
        // number goes, stops at that field but leaves earlier ones applied, and the redraw and
        // save below still run.
        runCatching {
            // The state's own set count (3 or 5) comes with its sets.
            val sets = s.int("totalSets", maxSets)
            // Arrays are resized only for set sports and only to 3 or 5. copyOf keeps the leading
            // sets and pads new ones with 0, so 6, 4, 2 resized to 5 sets gives 6, 4, 2, 0, 0.
            if (sport.usesSets && sets != maxSets && (sets == 3 || sets == 5)) {
                homeScores = homeScores.copyOf(sets)
                awayScores = awayScores.copyOf(sets)
                maxSets = sets
            }
            // Clamped to the set count, so currentSet 4 with 3 sets becomes 2 and the array reads
            // stay in range.
            currentSet = s.int("currentSet", currentSet).coerceIn(0, maxSets - 1)
            // Entries beyond the array are ignored, and sets the state leaves out keep their
            // values.
            s.getAsJsonArray("home")?.forEachIndexed { i, e -> if (i < homeScores.size) homeScores[i] = e.asInt }
            s.getAsJsonArray("away")?.forEachIndexed { i, e -> if (i < awayScores.size) awayScores[i] = e.asInt }
            if (sport == Sport.TENNIS || sport == Sport.BEACH_TENNIS) {
                tiebreakActive = s.get("tiebreak")?.takeUnless { it.isJsonNull }?.asBoolean ?: tiebreakActive
                // Points arrive as GamePoint ordinals, and getByIndex maps them back. The current
                // point's ordinal is the default.
                match.firstGamePoints = EnumIndexLookup.getByIndex(s.int("homePoint", match.firstGamePoints.ordinal))
                match.secondGamePoints = EnumIndexLookup.getByIndex(s.int("awayPoint", match.secondGamePoints.ordinal))
                match.firstTiebreakPoints = s.int("homeTb", match.firstTiebreakPoints)
                match.secondTiebreakPoints = s.int("awayTb", match.secondTiebreakPoints)
            }
            // Running-score and baseball keys are read for every sport, and absent keys keep the
            // current values.
            runningScore.homeScore = s.int("homeScore", runningScore.homeScore)
            runningScore.awayScore = s.int("awayScore", runningScore.awayScore)
            runningScore.period = s.int("period", runningScore.period)
            baseballState.homeRuns = s.int("homeRuns", baseballState.homeRuns)
            baseballState.awayRuns = s.int("awayRuns", baseballState.awayRuns)
            baseballState.inning = s.int("inning", baseballState.inning)
            baseballState.isTop = s.get("isTop")?.takeUnless { it.isJsonNull }?.asBoolean ?: baseballState.isTop
            baseballState.balls = s.int("balls", baseballState.balls)
            baseballState.strikes = s.int("strikes", baseballState.strikes)
            baseballState.outs = s.int("outs", baseballState.outs)
        }.onFailure { Log.w(TAG, "Remote score not applied", it) }
        refreshScoreboardDisplay()
        // The result is only saved, not pushed to the box or companion as persistLiveScore does,
        // so the received state is not sent back out.
        saveLiveScore(scoreJson())
    }

    /** Keeps the score with the match it belongs to (the teams), for the next open of this screen. */
    private fun saveLiveScore(score: JsonObject) {
        // Stored as score, homeTeam and awayTeam under live_score_json. apply writes in the
        // background.
        getSharedPreferences("stream_prefs", 0).edit().putString("live_score_json", JsonObject().apply {
            add("score", score)
            addProperty("homeTeam", homeName)
            addProperty("awayTeam", awayName)
        }.toString()).apply()
    }

    /** The saved score comes back only into the match it was kept for: the same sport and teams. */
    private fun restoreLiveScore() {
        val saved = getSharedPreferences("stream_prefs", 0).getString("live_score_json", null) ?: return
        val state = runCatching { com.google.gson.JsonParser.parseString(saved).asJsonObject }.getOrNull() ?: return
        // The sport must match score.sport, and then both team names must match. An unparsable or
        // mismatched save is ignored. The score is applied through applyRemoteScore, so it is
        // skipped while pendingRequests is above 0.
        if (state.getAsJsonObject("score")?.get("sport")?.asString != sport.id) return
        if (state.get("homeTeam")?.asString == homeName && state.get("awayTeam")?.asString == awayName) applyRemoteScore(state)
    }

    /**
     * A missing key or JSON null gives the default. A non-numeric value throws, which
     * applyRemoteScore's runCatching catches.
     */
    private fun JsonObject.int(name: String, default: Int) = get(name)?.takeUnless { it.isJsonNull }?.asInt ?: default

    /**
     * Sports without sets send empty home and away arrays, while currentSet and totalSets are
     * always included. The tennis and running-score blocks add the keys applyRemoteScore reads
     * back.
     */
    private fun scoreJson() = JsonObject().apply {
        val sets = sport.usesSets
        addProperty("sport", sport.id)
        add("home", MatchScore.toJsonArray(if (sets) homeScores.toList() else emptyList()))
        add("away", MatchScore.toJsonArray(if (sets) awayScores.toList() else emptyList()))
        addProperty("currentSet", currentSet)
        addProperty("totalSets", maxSets)
        if (sport == Sport.TENNIS || sport == Sport.BEACH_TENNIS) {
            addProperty("homePoint", match.firstGamePoints.ordinal)
            addProperty("awayPoint", match.secondGamePoints.ordinal)
            addProperty("tiebreak", tiebreakActive)
            addProperty("homeTb", match.firstTiebreakPoints)
            addProperty("awayTb", match.secondTiebreakPoints)
        }
        if (sport.isRunningScore) {
            addProperty("homeScore", runningScore.homeScore)
            addProperty("awayScore", runningScore.awayScore)
            addProperty("period", runningScore.period)
            addProperty("periodLabel", sport.periodLabel(runningScore.period))
        }
        // Baseball fields from baseballState.toJson are merged flat into the same object.
        if (sport == Sport.BASEBALL) baseballState.toJson().entrySet().forEach { add(it.key, it.value) }
    }

    /**
     * The score reported with events and clips: runs, the running total, or the current set's
     * value.
     */
    private fun homeNow() = when {
        sport == Sport.BASEBALL -> baseballState.homeRuns
        sport.isRunningScore -> runningScore.homeScore
        else -> homeScores[currentSet]
    }

    private fun awayNow() = when {
        sport == Sport.BASEBALL -> baseballState.awayRuns
        sport.isRunningScore -> runningScore.awayScore
        else -> awayScores[currentSet]
    }

    /** A team's point ends the play: the clip is cut for the editor, and the event goes to the platform. */
    private fun onScoreEvent(team: String, delta: Int) {
        // Only a scoring point, a delta above 0, may bring up a lower third.
        if (delta > 0) maybeShowLowerThird(false)
        val rm = replayManager
        // A clip is cut only outside managed mode and while recording. stopRecording(true) hands
        // back the play, which archiveFile stores with delta > 0 as its second argument. A clip
        // that comes back gets a sidecar with the score after this point and its time since
        // broadcast start. Recording then restarts at once.
        if (!managedNode && rm.state == RecordingState.RECORDING) {
            rm.archiveFile(rm.stopRecording(true), delta > 0, false, true)?.let { clip ->
                ClipStore.writeMeta(clip, ClipMeta(file = clip.name, elapsedMs = ClipStore.clipTimestamp(clip) - broadcastStartMs,
                    homeScore = homeNow(), awayScore = awayNow(), team = team, delta = delta,
                    set = if (sport.usesSets) currentSet + 1 else 0, significant = delta > 0, marked = false,
                    bytes = clip.length(), bitrateBps = videoBitrate))
            }
            rm.startRecording()
        }
        // Events are recorded only inside a broadcast session. Until the first successful
        // connection broadcastStartMs is 0 and nothing is kept or sent.
        if (broadcastStartMs == 0L) return
        val now = System.currentTimeMillis()
        // elapsedMs counts from broadcast start, the set is one-based, and the id is ev_ followed
        // by the epoch milliseconds.
        val dto = ScoreEventDto(now - broadcastStartMs, Instant.ofEpochMilli(now).toString(), team, homeNow(), awayNow(),
            delta, currentSet + 1, "ev_$now")
        // Kept in scoreEvents before the key check, for the game upload at endSession; only the
        // live post below needs the key.
        scoreEvents.add(dto)
        val key = streamKey() ?: return
        // logicalEventId was set just above, so the !! cannot throw here.
        val event = ScoreEvent(dto.logicalEventId!!, "score", team, delta, dto.homeScore, dto.awayScore, dto.set, dto.timestamp, dto.elapsedMs)
        lifecycleScope.launch(Dispatchers.IO) { ScoreboardCoroutine(5, null, this@ScoreboardActivity, key, event).run(this) }
    }

    private fun pushScoreToBox(score: JsonObject) {
        val client = boxClient()
        if (client == null) {
            // With no usable box address the score is not sent, the center label says so, and
            // pendingRequests is not raised.
            binding.centerLabelView.text = "SCORE NOT SENT — no box address"
            return
        }
        // Raised before queueing, so a box state arriving meanwhile is ignored by
        // applyRemoteScore.
        pendingRequests.incrementAndGet()
        (boxExecutorLazy.value as ExecutorService).execute(DispatchRunnable(client, score, this, 2))
    }

    private fun pollBox() {
        val client = boxClient()
        // A poll is queued only with a client and while no earlier poll holds isBusy. The loop
        // reposts itself every 2000 ms either way, even with no client.
        if (client != null && isBusy.compareAndSet(false, true)) {
            (boxExecutorLazy.value as ExecutorService).execute(TaskRunnable(client, 8, this))
        }
        mainHandler.postDelayed(boxPoll, 2000L)
    }

    private fun boxClient(): BoxScoreClient? {
        // Built once from the intent's publish URL and cached. A missing URL, or one without a
        // base or score id, gives null and is tried again on the next call.
        boxClient?.let { return it }
        val url = intent.getStringExtra("extra_node_publish_url") ?: return null
        val base = UrlParts.baseUrlOf(url) ?: return null
        val id = UrlParts.scoreIdOf(url) ?: return null
        return BoxScoreClient(base, id).also { boxClient = it }
    }

    // ---- Streaming -----------------------------------------------------------------------------

    fun isStreamActive() = streamState == StreamState.CONNECTING || streamState == StreamState.LIVE ||
        streamState == StreamState.RECONNECTING

    /**
     * Sets state and detail together. The companion flags backPressEnabled and running both mirror
     * isStreamActive, and UI tasks 0, 15 and 3 are run on the UI thread after each change.
     */
    fun setStreamStatus(state: StreamState, detail: String?) {
        streamState = state
        statusDetail = detail
        backPressEnabled = isStreamActive()
        running = backPressEnabled
        for (mode in intArrayOf(0, 15, 3)) runOnUiThread(ScoreboardUiTask(this, mode))
    }

    fun hasAllPermissions() = PERMISSIONS.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

    fun prepareEncoders(): Boolean {
        val prefs = getSharedPreferences("stream_prefs", 0)
        // Managed-node mode reads its own node_stream_ prefs, kept apart from the normal stream_
        // ones.
        val key = if (managedNode) "node_stream_" else "stream_"
        // The saved settings within the plan's limits, as the settings dialog offers them.
        val gate = featureGate
        // 1080p is used only when saved as 1080 and the plan allows at least 1080; no limit counts
        // as 1080.
        val hd = prefs.getString(key + "res", "720") == "1080" && (gate.maxResolution ?: 1080) >= 1080
        // w and h stay landscape for prepareVideo, which gets rotation 90 in portrait. Only
        // streamWidth and streamHeight are swapped, for the overlay.
        val (w, h) = if (hd) 1920 to 1080 else 1280 to 720
        streamWidth = if (portrait) h else w
        streamHeight = if (portrait) w else h
        // The saved bitrate is capped at the plan's kbps times 1000. For example, a saved
        // 6,000,000 with a 4000 kbps plan gives 4,000,000, and adaptive bitrate then ranges from a
        // quarter of that, 1,000,000, up to it.
        val bitrate = prefs.getInt(key + "bitrate", 4_000_000).coerceAtMost(gate.maxBitrateKbps?.let { it * 1000 } ?: Int.MAX_VALUE)
        bitrateHigh = bitrate
        videoBitrate = bitrate
        bitrateMin = bitrate / 4
        adaptive = !managedNode && prefs.getBoolean("adaptive_bitrate", true)
        bitrateAdapter.setMaxBitrate(bitrate)
        // fps is capped at the plan's maximum, 60 when unset. The result is true only when video
        // and then audio both prepare; a failed video prepare skips the audio one.
        return rtmpCamera.prepareVideo(w, h, prefs.getInt(key + "fps", 30).coerceAtMost(gate.maxFps ?: 60), bitrate, 2, if (portrait) 90 else 0) &&
            rtmpCamera.prepareAudio(128_000, 44_100, true)
    }

    fun startStream(reason: String) {
        Log.i(TAG, "startStream: $reason")
        val url = streamUrl()
        // With no URL the request is dropped. wantsLive is cleared so no reconnect follows, the
        // state goes to IDLE, and the user is told what is missing.
        if (url == null) {
            wantsLive = false
            setStreamStatus(StreamState.IDLE, null)
            showMessage(if (managedNode) "No box address to publish to" else "No stream key — connect your PlayCam account first")
            return
        }
        // Already streaming means nothing happens, so repeated go-live requests do not restart the
        // connection.
        if (rtmpCamera.isStreaming()) return
        // Encoders are prepared only when not recording. A failed prepare ends the attempt as
        // FAILED with no reconnect.
        if (!rtmpCamera.isRecording() && !prepareEncoders()) {
            wantsLive = false
            setStreamStatus(StreamState.FAILED, "Could not prepare camera/audio encoders")
            return
        }
        // While retrying after a drop the state is RECONNECTING and keeps the retry detail;
        // otherwise it is CONNECTING.
        setStreamStatus(if (reconnectAttempts > 0) StreamState.RECONNECTING else StreamState.CONNECTING, statusDetail)
        // The scoreboard overlay is attached before connecting unless a replay is on air.
        attachOverlay(false)
        rtmpCamera.startStream(url)
    }

    /** User stop. */
    fun stopStream() {
        stopStreamSilently()
        showMessage("Stream stopped")
    }

    /** Stops the stream whatever its state, and closes the broadcast session. */
    fun stopStreamSilently() {
        // wantsLive is cleared first, so a drop reported during the stop starts no reconnect.
        // Reconnect attempts posted with RECONNECT_TOKEN are cancelled.
        wantsLive = false
        mainHandler.removeCallbacksAndMessages(RECONNECT_TOKEN)
        // The state passes through STOPPING, so onDisconnect, which reacts only to LIVE, ignores
        // the disconnect this stop causes.
        setStreamStatus(StreamState.STOPPING, null)
        runCatching { if (rtmpCamera.isStreaming()) rtmpCamera.stopStream() }
        ScoreboardUiTask(this, 2).run()
        setStreamStatus(StreamState.IDLE, null)
    }

    /** Stops the connection before a reconnect attempt; re-prepares the encoders when asked and possible. */
    fun restartCamera(reprepare: Boolean) {
        runCatching { if (rtmpCamera.isStreaming()) rtmpCamera.stopStream() }
        // Encoders are re-prepared only when asked and not recording.
        if (reprepare && !rtmpCamera.isRecording()) prepareEncoders()
    }

    /** Closes this camera's broadcast: buffer, uploads and foreground service. Score and names stay. */
    fun endSession() {
        val rm = replayManager
        // Unless already stopped, the buffer ends with stopRecording(false), as in discardClip,
        // and is set to STOPPED.
        if (rm.state != RecordingState.STOPPED) {
            rm.stopRecording(false)
            rm.setState(RecordingState.STOPPED)
        }
        GameStorage.recordingPath = null
        recordingStartedAt = 0L
        clearLowerThird()
        // The sponsor bug stays up: its span goes on from the next broadcast's start.
        reportBugSpan()
        // flushImpressions, uploadGame and reportBugSpan all read sessionStartMs, so they must run
        // before it is zeroed below.
        flushImpressions()
        uploadMarks()
        uploadGame()
        // With sessionStartMs at 0, addImpression drops everything until the next beginSession.
        sessionStartMs = 0L
        startService(Intent(this, StreamForegroundService::class.java).setAction("com.lorrinia.scoreboard3.action.STREAM_STOP"))
    }

    private fun beginSession() {
        // Both start fields take the same time. It names the game folder, forms the impression
        // broadcast id game_ plus start, and is the zero point for event times.
        val start = System.currentTimeMillis()
        broadcastStartMs = start
        sessionStartMs = start
        // Each session starts with no score events.
        scoreEvents.clear()
        val title = getSharedPreferences("stream_prefs", 0).getString("live_title", null)?.ifBlank { null } ?: "$homeName vs $awayName"
        ContextCompat.startForegroundService(this, Intent(this, StreamForegroundService::class.java)
            .setAction("com.lorrinia.scoreboard3.action.STREAM_START").putExtra("extra_stream_title", title))
        // Managed-node mode starts the foreground service but makes no game folder and no replay
        // buffer.
        if (managedNode) return
        // The game folder the editor lists: replay_buffer/game_<start>/ with game.json and the play clips.
        val dir = File(gamesRoot(), "game_$start").apply { mkdirs() }
        runCatching {
            File(dir, "game.json").writeText(ClipStore.gson.toJson(GameMeta(gameId = dir.name, homeTeam = homeName,
                awayTeam = awayName, startedAtUtc = Instant.ofEpochMilli(start).toString(), startedAtMs = start, sport = sport.id)))
        }
        val rm = replayManager
        // The buffer's directory is set before startRecording, so this session's clips land in the
        // new game folder.
        rm.directory = dir
        GameStorage.recordingPath = dir.absolutePath
        recordingStartedAt = start
        rm.startRecording()
        lifecycleScope.launch(Dispatchers.IO) { ReplayBackgroundJob(this, rm, 3).run() }
    }

    /**
     * The same folder that GamePickerActivity.getGamesDir builds, so games recorded here appear in
     * its list.
     */
    private fun gamesRoot() = File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: filesDir, "replay_buffer")

    private fun streamUrl(): String? {
        if (managedNode) return intent.getStringExtra("extra_node_publish_url")?.ifBlank { null }
        val server = getSharedPreferences("stream_prefs", 0).getString("server_rtmp_url", null)?.trim().orEmpty()
        val key = streamKey() ?: return null
        // Trailing slashes on the server are trimmed before one slash and the key are added, so a
        // server given with or without a final slash yields the same URL. A blank server gives
        // null.
        return if (server.isBlank()) null else server.trimEnd('/') + "/" + key
    }

    /**
     * A blank or missing key gives null, and callers then skip the URL, posts and uploads.
     */
    private fun streamKey() = getSharedPreferences("stream_prefs", 0).getString("server_rtmp_key", null)?.trim()?.ifBlank { null }

    override fun onConnectionStarted(url: String) {
        Log.i(TAG, "Connecting to $url")
    }

    override fun onConnectionSuccess() {
        // A success arriving after the user stopped is ignored.
        if (!wantsLive) return
        reconnectAttempts = 0
        // Only the first connection opens a session; reconnects keep the same broadcastStartMs.
        if (broadcastStartMs == 0L) beginSession()
        setStreamStatus(StreamState.LIVE, null)
        runOnUiThread(ScoreboardUiTask(this, 13))
    }

    override fun onConnectionFailed(reason: String) = connectionLost("Connection failed: $reason")

    /** Only a live stream drops; a stream this screen stopped itself reports its disconnect once it is no longer live. */
    override fun onDisconnect() {
        if (streamState == StreamState.LIVE) connectionLost("Disconnected")
    }

    override fun onAuthError() {
        // A rejected key is not retried. The stream stops, FAILED is shown, and task 2 is posted
        // as after a final connection failure.
        wantsLive = false
        runCatching { rtmpCamera.stopStream() }
        setStreamStatus(StreamState.FAILED, "The stream key was rejected")
        mainHandler.post(ScoreboardUiTask(this, 2))
    }

    override fun onAuthSuccess() {
        Log.i(TAG, "Stream authorized")
    }

    override fun onNewBitrate(bitrate: Long) {
        if (adaptive) bitrateAdapter.adaptBitrate(bitrate)
        // refreshStatus shows this value in kbps while LIVE.
        lastBitrate = bitrate
        runOnUiThread(ScoreboardUiTask(this, 13))
    }

    private var lastBitrate = 0L

    /** Retries up to MAX_RECONNECTS times with a growing delay while the user still wants to be live; then fails for good. */
    private fun connectionLost(reason: String) {
        if (!wantsLive) return
        // The delay grows by 2 s per attempt: 2, 4, 6, 8 and 10 s for attempts 1 to 5. Each is
        // posted with RECONNECT_TOKEN so stopStreamSilently can cancel them together.
        if (reconnectAttempts < MAX_RECONNECTS) {
            reconnectAttempts++
            setStreamStatus(StreamState.RECONNECTING, "Reconnecting ($reconnectAttempts/$MAX_RECONNECTS)… $reason")
            mainHandler.postAtTime(ScoreboardUiTask(this, 14), RECONNECT_TOKEN,
                android.os.SystemClock.uptimeMillis() + 2000L * reconnectAttempts)
            return
        }
        // After the fifth retry has failed, wantsLive is cleared and the state stays FAILED.
        wantsLive = false
        setStreamStatus(StreamState.FAILED, "Stream failed: $reason")
        mainHandler.post(ScoreboardUiTask(this, 2))
    }

    override fun onBitrateAdapted(bitrate: Int) {
        // Suggestions are clamped. With a 4,000,000 ceiling and a 1,000,000 floor, a suggestion of
        // 500,000 becomes 1,000,000.
        val clamped = bitrate.coerceIn(bitrateMin, bitrateHigh)
        videoBitrate = clamped
        runCatching { rtmpCamera.setVideoBitrateOnFly(clamped) }
        Log.d(TAG, "Adaptive bitrate -> ${clamped / 1000}kbps (suggested ${bitrate / 1000}kbps)")
    }

    fun refreshStatus() {
        // For example, "1280x720 · 2500 kbps" while LIVE, or just "1280x720" otherwise.
        val kbps = if (streamState == StreamState.LIVE) " · ${lastBitrate / 1000} kbps" else ""
        binding.bitrateView.text = "${streamWidth}x$streamHeight$kbps"
    }

    fun refreshControls() {
        val live = isStreamActive()
        // Stream settings and the lock button are disabled during any active state, reconnecting
        // included.
        binding.settingsButton.isEnabled = !live
        binding.lockButton.isEnabled = !live
    }

    private fun confirmExitWhileLive() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Stop the live stream?")
            .setMessage("Leaving this screen ends the broadcast.")
            .setPositiveButton("Stop and leave", ScoreboardDialogListener(this, 3))
            .setNegativeButton("Stay", null)
            .show()
    }

    fun showStreamLimitReached(limit: Int, periodEnd: String?) {
        // A null periodEnd gives no "until" part.
        val until = periodEnd?.let { " until $it" }.orEmpty()
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle("Stream limit reached")
            .setMessage("Your plan includes $limit streams$until.")
            .setOnCancelListener(ScoreboardCancelListener(this))
        // The upgrade is offered where the plan shows the in-app upgrade.
        if (featureGate.inAppUpgradeUi) dialog.setPositiveButton("Upgrade", ScoreboardDialogListener(this, 2)).setNegativeButton("Not now", null)
        else dialog.setPositiveButton(android.R.string.ok, null)
        dialog.show()
    }

    fun openUpgradePage() {
        // A failure to start the view intent, such as no app to open it, is swallowed.
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PlatformApiClient.WEB_UPGRADE_URL))) }
    }

    // ---- Overlay -------------------------------------------------------------------------------

    /** (Re)attaches the scoreboard image to the stream; a replay on air keeps its own image until it ends. */
    fun attachOverlay(force: Boolean) {
        // force puts the scoreboard back even while replayOnAir is set.
        if (force || !replayOnAir) rtmpCamera.getGlInterface().setFilter(overlayFilter)
    }

    fun scheduleDebounce() {
        // Removing before posting means a burst of changes within 80 ms renders once, 80 ms after
        // the last.
        mainHandler.removeCallbacks(renderOverlay)
        mainHandler.postDelayed(renderOverlay, 80L)
    }

    private fun renderOverlayNow() {
        // Each render creates a new full-size ARGB bitmap at the stream size, so 1280x720 takes
        // 3,686,400 bytes.
        val bitmap = Bitmap.createBitmap(streamWidth, streamHeight, Bitmap.Config.ARGB_8888)
        scoreboardView.drawScoreboard(Canvas(bitmap), streamWidth.toFloat(), streamHeight.toFloat())
        overlayFilter.setImage(bitmap)
    }

    fun setHidden(hidden: Boolean) {
        scoreboardView.setScoreboardHidden(hidden)
        scheduleDebounce()
    }

    /** Hides the on-screen controls (the stream is unchanged). */
    fun applyUiMode(hidden: Boolean) {
        overlaysHidden = hidden
        val visibility = if (hidden) View.GONE else View.VISIBLE
        binding.bottomBar.visibility = visibility
        // Panels are made transparent rather than removed, so their space in the layout stays.
        // TaskRunnable 6 gets the buffer state.
        binding.scorePanels.let { for (panel in listOf(it.scorePanel, it.tennisScorePanel, it.baseballScorePanel, it.runningScorePanel)) panel.alpha = if (hidden) 0f else 1f }
        TaskRunnable(this, 6, replayManager.state).run()
    }

    fun chipBackground(color: Int): Drawable = GradientDrawable().apply {
        // 12 dp corners, converted to pixels with the display density.
        cornerRadius = 12f * resources.displayMetrics.density
        setColor(color)
    }

    fun updateMicButton() {
        binding.microphoneButton.alpha = if (audioDisabled) 0.4f else 1f
        binding.microphoneButton.contentDescription = if (audioDisabled) "Unmute microphone" else "Mute microphone"
    }

    fun applyZoom() {
        // Errors from setting the camera zoom are ignored.
        runCatching { rtmpCamera.setZoom(zoomLevels[zoomIndex]) }
    }

    /** The companion's "level" action has picked the zoom step (TaskRunnable 4). */
    fun applyLevel() = applyZoom()

    fun setPortrait(enabled: Boolean) {
        portrait = enabled
        getSharedPreferences("stream_prefs", 0).edit().putBoolean("stream_portrait", enabled).apply()
        requestedOrientation = if (enabled) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Encoders are re-prepared only when neither streaming nor recording; otherwise the new
        // orientation applies at the next prepare.
        if (!rtmpCamera.isStreaming() && !rtmpCamera.isRecording()) prepareEncoders()
    }

    fun showStreamSettingsDialog() {
        val prefs = getSharedPreferences("stream_prefs", 0)
        val key = if (managedNode) "node_stream_" else "stream_"
        val gate = featureGate
        val maxBps = gate.maxBitrateKbps?.let { it * 1000 }
        // Bitrate steps within the plan's cap, or the lowest step alone if none fit. A 5000 kbps
        // cap gives 1.5, 2.5 and 4 Mbps.
        val values = BITRATES.filter { maxBps == null || it <= maxBps }.ifEmpty { listOf(BITRATES[0]) }.toIntArray()
        val saved = prefs.getInt(key + "bitrate", 4_000_000)
        // Starts at the step nearest the saved bitrate, with ties going to the first. A saved
        // 5,000,000 picks 4,000,000. IntRef lets the step listeners and the save listener share
        // this index.
        val index = Ref.IntRef().apply { element = values.indices.minByOrNull { kotlin.math.abs(values[it] - saved) } ?: 0 }
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 24, 48, 0) }
        fun radio(label: String) = RadioButton(this).apply { text = label; id = View.generateViewId() }
        val res720 = radio("720p")
        // 1080p is selectable only when the plan's maximum is at least 1080 or unset.
        val res1080 = radio("1080p").apply { isEnabled = (gate.maxResolution ?: 1080) >= 1080 }
        val resGroup = RadioGroup(this).apply { orientation = RadioGroup.HORIZONTAL; addView(res720); addView(res1080) }
        resGroup.check(if (prefs.getString(key + "res", "720") == "1080" && res1080.isEnabled) res1080.id else res720.id)
        val fps30 = radio("30 fps")
        val fps60 = radio("60 fps")
        val fpsGroup = RadioGroup(this).apply { orientation = RadioGroup.HORIZONTAL; addView(fps30); addView(fps60) }
        fpsGroup.check(if (prefs.getInt(key + "fps", 30) == 60) fps60.id else fps30.id)
        val note = TextView(this).apply { text = "60 fps streams at 720p, on plans that include it" }
        val fps60Enabled = (gate.maxFps ?: 60) >= 60
        // Applied once now, then again on each resolution change.
        updateFpsOptions(res1080, fps60Enabled, true, fps60, fps30, note, true)
        resGroup.setOnCheckedChangeListener(ResolutionChangeListener(res1080, fps60Enabled, true, fps60, fps30, note, true))
        val label = TextView(this).apply { text = formatBitrate(values, index.element); setPadding(24, 0, 24, 0) }
        val minus = Button(this).apply { text = "−"; isEnabled = index.element > 0 }
        val plus = Button(this).apply { text = "+"; isEnabled = index.element < values.size - 1 }
        minus.setOnClickListener(BitrateStepListener(index, label, minus, plus, values))
        plus.setOnClickListener(BitrateStepListener(index, values, label, minus, plus))
        val adaptiveCheck = CheckBox(this).apply {
            text = "Adaptive bitrate"
            isChecked = prefs.getBoolean("adaptive_bitrate", true)
            visibility = if (managedNode) View.GONE else View.VISIBLE
        }
        // Filled only for set sports; the save listener otherwise gets a ref with no button.
        val sets5 = Ref.ObjectRef<RadioButton>()
        box.addView(resGroup)
        box.addView(fpsGroup)
        box.addView(note)
        box.addView(LinearLayout(this).apply { addView(minus); addView(label); addView(plus) })
        box.addView(adaptiveCheck)
        if (sport.usesSets) {
            val three = radio("3 sets")
            val five = radio("5 sets")
            box.addView(RadioGroup(this).apply { orientation = RadioGroup.HORIZONTAL; addView(three); addView(five); check(if (maxSets == 5) five.id else three.id) })
            sets5.element = five
        }
        // Save hands every control and the shared index to StreamSettingsListener, which reads
        // them when pressed. Cancel leaves the prefs untouched.
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle("Stream settings")
            .setView(ScrollView(this).apply { addView(box) })
            .setPositiveButton("Save", StreamSettingsListener(res1080, fps60, this, prefs, values, index, adaptiveCheck, sets5))
            .setNegativeButton("Cancel", null)
        // Options the plan locks come with a way to the plans page.
        if (!res1080.isEnabled || !fps60Enabled || values.size < BITRATES.size) dialog.setNeutralButton("Upgrade", ScoreboardDialogListener(this, 0))
        dialog.show()
    }

    // ---- Replay buffer, bookmarks, replays -----------------------------------------------------

    /** Snapshot of the score, set, broadcast time and bitrate that goes with a clip. */
    fun createReplayClip(clip: File, freshlyCut: Boolean) =
        MarkTarget(clip, freshlyCut, homeNow(), awayNow(), if (sport.usesSets) currentSet + 1 else 0, elapsedMs(), videoBitrate)

    /**
     * 0 before a session starts.
     */
    private fun elapsedMs() = if (broadcastStartMs > 0) System.currentTimeMillis() - broadcastStartMs else 0L

    fun addGameMark(action: String) {
        val now = System.currentTimeMillis()
        synchronized(pendingMarks) { pendingMarks.add(GameMark(elapsedMs(), action, now)) }
        uploadMarks()
    }

    /** The newest play of the buffer (the "saved" indicator may have been dismissed). */
    private fun lastPlay(): File? = replayManager.archives.map { (it as ArchivedRally).file }.lastOrNull { it.exists() && it.length() > 0 }

    fun addBookmark() {
        // volumeButton is disabled here, and the save runs on IO with the score snapshot taken now
        // on the main thread.
        val clip = lastPlay() ?: return showMessage("No play to bookmark yet")
        binding.volumeButton.isEnabled = false
        val target = createReplayClip(clip, false)
        lifecycleScope.launch(Dispatchers.IO) { BookmarkSaveJob(this@ScoreboardActivity, target, clip, 0).run() }
    }

    fun keepLastReplay() {
        // Uses the replay currently selected in the player, not the newest play.
        val clip = replayViewModel.selected ?: return showMessage("No replay to keep")
        binding.rightLabelView.isEnabled = false
        val target = createReplayClip(clip, false)
        lifecycleScope.launch(Dispatchers.IO) { BookmarkSaveJob(this@ScoreboardActivity, target, clip, 1).run() }
    }

    /** Drops the play being recorded (nothing happened worth keeping) and starts a new one. */
    fun discardClip() {
        val rm = replayManager
        if (rm.state != RecordingState.RECORDING) return
        rm.stopRecording(false)
        rm.startRecording()
        showMessage("Clip discarded")
    }

    /** Instant replay of the last play, cut to the chosen length. */
    fun replayLastPlay(clip: File?) {
        // The source is the given clip, else the newest play. With neither, only a message is
        // shown.
        val source = clip ?: lastPlay() ?: return showMessage("No play to replay yet")
        replayViewModel.select(source)
        showMessage("Preparing ${lookbackSeconds}s replay…")
        lifecycleScope.launch(Dispatchers.IO) { ReplayExportJob(this@ScoreboardActivity, source, lookbackSeconds, 0).run() }
    }

    fun startReplayQueue(clips: List<File>) {
        if (clips.isEmpty()) {
            showMessage("Couldn't play replay")
            // An empty list shows a message and does the full reset used after a replay.
            return clearReplayState()
        }
        replayQueue.clear()
        replayQueue.addAll(clips)
        // The buffer pauses before playback. clearReplayState restarts it only if it was
        // recording.
        replayManager.suspendForReplay()
        binding.frameContainer.visibility = View.VISIBLE
        binding.logScroll.visibility = View.GONE
        binding.videoView.visibility = View.VISIBLE
        binding.rightLabelView.visibility = View.VISIBLE
        binding.rightLabelView.isEnabled = true
        // The stream carries the replay only when not already on air and never in managed mode.
        // The local video view plays the queue in every case.
        if (!replayOnAir && !managedNode) {
            replayOnAir = true
            replayViewModel.play(binding.textureView, clips)
            startReplaySponsor()
        }
        playNextClip()
    }

    fun playNextClip() {
        // Listeners are set again for each clip. An empty queue ends the replay through
        // clearReplayState.
        val next = replayQueue.removeFirstOrNull() ?: return clearReplayState()
        binding.videoView.apply {
            setOnPreparedListener(MuteOnPreparedListener())
            setOnCompletionListener(PlayerCompletionListener(1, this@ScoreboardActivity))
            setOnErrorListener(ReplayErrorListener(this@ScoreboardActivity, next))
            setVideoPath(next.absolutePath)
            start()
        }
    }

    /** Closes the replay or bookmark panel, gives the stream back to the scoreboard and resumes the buffer. */
    fun clearReplayState() {
        replayQueue.clear()
        replayViewModel.select(null)
        binding.videoView.stopPlayback()
        binding.frameContainer.visibility = View.GONE
        // Only when the replay was on air: its sponsor impression is closed, the replay image
        // dropped, and the scoreboard overlay re-attached and redrawn.
        if (replayOnAir) {
            replayOnAir = false
            replayViewModel.reset()
            replayViewModel.houseAdBitmap = null
            addImpression(replayCreativeId, "replay", replaySponsorOffsetMs, replaySponsorStartMs)
            replayCreativeId = null
            adSponsorPending = false
            attachOverlay(false)
            scheduleDebounce()
        }
        val rm = replayManager
        // Recording resumes only if the buffer was paused for this replay and had been recording.
        if (rm.suspendedForReplay) {
            rm.suspendedForReplay = false
            if (rm.wasRecording) rm.startRecording()
        }
    }

    private fun startReplaySponsor() {
        // Requires replay triggers enabled and sponsor content allowed. The first replay image
        // house ad with a URL and a creative id is loaded.
        if (adTriggers?.replay?.enabled != true || !featureGate.canAirSponsorContent()) return
        val ad = houseAds.firstOrNull { it.placement == "replay" && it.type == "image" && !it.url.isNullOrBlank() && it.creativeId != null } ?: return
        adSponsorPending = true
        lifecycleScope.launch(Dispatchers.IO) { ReplayBackgroundJob(this@ScoreboardActivity, ad, 0).run() }
    }

    /** Rows of the bookmark panel: last frame, time and tag, with replay, star and delete. */
    fun showReplayList(bookmarks: List<Bookmark>, frames: LinkedHashMap<String, Bitmap?>) {
        val list = binding.statsLayout
        list.removeAllViews()
        // Times appear as HH:mm:ss, such as 14:03:07; a tagged bookmark adds a star and the tag.
        val time = SimpleDateFormat("HH:mm:ss", Locale.US)
        for (bookmark in bookmarks) {
            val row = LinearLayout(this).apply { setPadding(0, 8, 0, 8) }
            // Frames are keyed by the bookmark folder's name, as OpenBookmarksCoroutine fills
            // them; a missing frame leaves the image empty.
            row.addView(ImageView(this).apply { setImageBitmap(frames[bookmark.dir.name]); adjustViewBounds = true; maxHeight = 120 })
            row.addView(TextView(this).apply {
                text = time.format(Date(bookmark.createdAtMs)) + (bookmark.tag?.let { "  ★ $it" } ?: "")
                setTextColor(-1)
                setPadding(16, 0, 16, 0)
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(Button(this).apply { text = "▶"; setOnClickListener(ReplayClickListener(this@ScoreboardActivity, bookmark, 0)) })
            row.addView(Button(this).apply { text = "★"; setOnClickListener(ViewClickListener(this@ScoreboardActivity, bookmark, "great", frames, 1)) })
            row.addView(Button(this).apply { text = "✕"; setOnClickListener(ReplayClickListener(this@ScoreboardActivity, bookmark, 1)) })
            list.addView(row)
        }
        binding.rightLabelView.visibility = View.GONE
    }

    fun saveRecordingToGallery(file: File) {
        lifecycleScope.launch(Dispatchers.IO) {
            // Copies the file into MediaStore under the Movies subfolder, then deletes the
            // original. Any failure, such as no uri, no stream or a copy error, gives null before
            // the delete, so the original is kept.
            val location = runCatching {
                val values = ContentValues().apply {
                    put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
                    put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/PlayCam")
                }
                val uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)!!
                contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
                file.delete()
                Environment.DIRECTORY_MOVIES + "/PlayCam/" + file.name
            }.getOrNull()
            // The result, either the relative location or null, goes to the main thread.
            onMain(ReplayTaskCoroutine(location, this@ScoreboardActivity, file, null, 2))
        }
    }

    // ---- Ads -----------------------------------------------------------------------------------

    fun applyAdManifest(manifest: AdManifestResponse) {
        adTriggers = manifest.triggers
        houseAds = manifest.houseAds
    }

    /**
     * The cache name comes from the URL's hashCode in hex, so the same URL always maps to the same
     * file.
     */
    fun getAdCacheFile(url: String) =
        File(File(cacheDir, "ad_cache").apply { mkdirs() }, "ad_" + Integer.toHexString(url.hashCode()) + ".img")

    /** Full-frame ad of the chosen slot: the slot's own image (device or URL), else the PlayCam logo. */
    fun loadAdImage() {
        val prefs = getSharedPreferences("stream_prefs", 0)
        // Slot 0 uses the plain keys and slot n uses _slot_(n+1). A device image wins over a URL.
        // When both are blank, the loader gets an empty url and true as its last argument.
        val suffix = if (adSlot == 0) "" else "_slot_${adSlot + 1}"
        val url = prefs.getString("ad_image_local_uri$suffix", null)?.trim()?.ifBlank { null }
            ?: prefs.getString("ad_image_url$suffix", null)?.trim().orEmpty()
        lifecycleScope.launch(Dispatchers.IO) { HouseAdBitmapLoader(adSlot + 1, this@ScoreboardActivity, url, url.isBlank()).run() }
    }

    fun setAdStatus(code: Int, detail: String?) {
        // Code 0 hides the ad and clears its image; any other code shows it. A null detail hides
        // the info text.
        adBreakPending = code != 0
        scoreboardView.setAdVisible(code != 0)
        if (code == 0) scoreboardView.setAdImage(null)
        binding.infoView.text = detail.orEmpty()
        binding.infoView.visibility = if (detail == null) View.GONE else View.VISIBLE
        scheduleDebounce()
    }

    fun showLowerThird(ad: HouseAd, bitmap: Bitmap, trigger: LowerThirdTrigger) {
        onMain(LowerThirdDisplayCoroutine(this, ad, bitmap, trigger, null))
    }

    fun clearLowerThird() {
        lowerThirdTask?.let { mainHandler.removeCallbacks(it) }
        lowerThirdTask = null
        scoreboardView.setLowerThird(null)
        scheduleDebounce()
        // Clearing also closes the lower third's impression.
        recordAdImpression()
    }

    /** Closes the lower-third impression that is on air. */
    fun recordAdImpression() {
        addImpression(adCreativeId, "lowerThird", adBreakPositionMs, adBreakStartMs, lowerThirdTrigger)
        adCreativeId = null
    }

    /** Reports the sponsor-bug impression span so far; a bug put up before the broadcast counts from its start. */
    private fun reportBugSpan() {
        // Counts from the later of the bug's start and the session's start. With bugSinceMs 1,000
        // and sessionStartMs 5,000, it is reported from offset 0. A null bugCreativeId adds
        // nothing.
        val from = maxOf(bugSinceMs, sessionStartMs)
        addImpression(bugCreativeId, "bug", from - sessionStartMs, from)
    }

    /** Closes the sponsor-bug impression span. */
    fun finishReplayTracking() {
        reportBugSpan()
        bugCreativeId = null
        bugSinceMs = 0L
    }

    private fun addImpression(creativeId: String?, placement: String, elapsed: Long, startedAt: Long, trigger: String? = null) {
        // Dropped with no creative, no start time, or no open session. The duration runs from
        // startedAt to now.
        if (creativeId == null || startedAt <= 0L || sessionStartMs == 0L) return
        impressions.add(AdImpressionDto(creativeId, "game_$sessionStartMs", streamKey().orEmpty(), placement, trigger,
            elapsed, System.currentTimeMillis() - startedAt))
    }

    /** Lower third on a set break or a score, within the trigger's spacing and per-set limit. */
    private fun maybeShowLowerThird(setBreak: Boolean) {
        val t = adTriggers?.lowerThird ?: return
        if (!t.enabled || managedNode || broadcastStartMs == 0L || !featureGate.canAirSponsorContent()) return
        // Each cause has its own switch: set breaks need setBreak, and score events need
        // fireOnScoreEvent.
        if (if (setBreak) !t.setBreak else !t.fireOnScoreEvent) return
        // A maxPerSet of 0 or less means no limit. Otherwise it stops once currentRally reaches
        // the limit, so a maxPerSet of 2 stops at currentRally 2.
        if (t.maxPerSet in 1..currentRally) return
        // Spacing: a minSecondsBetween of 60 blocks a new lower third for 60,000 ms after
        // lastLowerThirdAtMs.
        if (System.currentTimeMillis() - lastLowerThirdAtMs < t.minSecondsBetween * 1000L) return
        val ad = houseAds.firstOrNull { it.placement == "lowerThird" && it.type == "image" && !it.url.isNullOrBlank() } ?: return
        // The trigger is set now, so the impression closed later carries it.
        lowerThirdTrigger = if (setBreak) "setBreak" else "scoreEvent"
        lifecycleScope.launch(Dispatchers.IO) { SuspendTask(1, this@ScoreboardActivity, ad, t).invokeSuspend() }
    }

    // ---- Uploads -------------------------------------------------------------------------------

    private fun retryUploads() {
        // FileUploadTask 0 and then 1 run in turn on IO, while marks are retried at once.
        lifecycleScope.launch(Dispatchers.IO) {
            FileUploadTask(0, this@ScoreboardActivity).invokeSuspend()
            FileUploadTask(1, this@ScoreboardActivity).invokeSuspend()
        }
        uploadMarks()
    }

    private fun uploadMarks() {
        val key = streamKey() ?: return
        // Under the lock, takes the pending marks not already in flight, adding them to
        // marksInFlight in the same step so a second call does not post them again.
        val batch = Ref.ObjectRef<List<GameMark>>().apply { element = synchronized(pendingMarks) { pendingMarks.filter { marksInFlight.add(it) } } }
        if (batch.element.isEmpty()) return
        // On completion, success or not, the batch leaves marksInFlight, so a later call can post
        // whatever is still pending.
        lifecycleScope.launch(Dispatchers.IO) { ScoreboardCoroutine(1, null, this@ScoreboardActivity, batch, key).run(this) }
            .invokeOnCompletion { synchronized(pendingMarks) { marksInFlight.removeAll(batch.element) } }
    }

    private fun flushImpressions() {
        val broadcastId = "game_$sessionStartMs"
        // Collected impressions plus one bug entry per suppressed label. impressions is cleared
        // even when nothing is posted, for example with no open session.
        val all = impressions + adImpressionLabels.map { (id, reason) ->
            AdImpressionDto(id, broadcastId, streamKey().orEmpty(), "bug", suppressedReason = reason)
        }
        impressions.clear()
        if (all.isEmpty() || sessionStartMs == 0L) return
        val request = AdImpressionsRequest(all)
        // Written first, so FileUploadTask 1 retries it if this post does not get through.
        val file = impressionStore.saveRequest(broadcastId, request)
        lifecycleScope.launch(Dispatchers.IO) { ScoreboardCoroutine(2, null, file, this@ScoreboardActivity, request).run(this) }
    }

    private fun uploadGame() {
        val key = streamKey() ?: return
        // Needs a key and an open session. toList copies the events, so later changes do not reach
        // the request.
        if (sessionStartMs == 0L) return
        val title = getSharedPreferences("stream_prefs", 0).getString("live_title", null)?.ifBlank { null } ?: "$homeName vs $awayName"
        val request = GameUploadRequest(title, homeName, awayName, key, sport.id,
            GameData(Instant.ofEpochMilli(sessionStartMs).toString(), scoreEvents.toList()))
        // Queued first, so FileUploadTask 0 retries it if this upload does not get through.
        val file = exporter.save(request)
        lifecycleScope.launch(Dispatchers.IO) { ScoreboardCoroutine(4, null, file, this@ScoreboardActivity, request).run(this) }
    }

    // ---- Companion remote ----------------------------------------------------------------------

    override fun getStatus(): JsonObject = JsonObject().apply {
        add("live", JsonObject().apply {
            addProperty("streaming", isStreamActive())
            // The status is the state's lowercase name, such as "reconnecting".
            addProperty("status", streamState.name.lowercase(Locale.ROOT))
        })
        add("score", scoreJson())
    }

    override fun pushSnapshot(snap: JsonObject) = runOnUiThread { applyRemoteScore(snap) }

    override fun dispatchAction(payload: JsonObject, action: String) {
        // Each known action runs as a task on the UI thread; an unknown one is only logged.
        when (action) {
            "go_live" -> {
                // A missing or null resetScore means no reset.
                autoGoLiveReset = payload.get("resetScore")?.takeUnless { it.isJsonNull }?.asBoolean ?: false
                runOnUiThread(ScoreboardUiTask(this, 11))
            }
            "stop_live" -> runOnUiThread(ScoreboardUiTask(this, 6))
            "bookmark" -> runOnUiThread(ScoreboardUiTask(this, 4))
            "discard" -> runOnUiThread(ScoreboardUiTask(this, 5))
            "pause_recording" -> runOnUiThread(ScoreboardUiTask(this, 7))
            "resume_recording" -> runOnUiThread(ScoreboardUiTask(this, 8))
            "level" -> runOnUiThread(TaskRunnable(payload, 4, this))
            else -> Log.w(TAG, "Unknown companion action: $action")
        }
    }

    /** The companion relay connected: report this screen's status right away. */
    override fun start() {
        LiveSession.streamController?.sync()
    }

    override fun stop() {
        Log.i(TAG, "Companion relay disconnected")
    }

    fun showMessage(text: String) = runOnUiThread(TaskRunnable(this, 5, text))

    @Suppress("UNCHECKED_CAST")
    private fun onMain(block: Any) = lifecycleScope.launch(Dispatchers.Main, block = block as suspend CoroutineScope.() -> Unit)

    private fun parseColor(value: String?, fallback: Int): Int {
        // A blank value gives the fallback. A missing # is added, so "FF8800" is read as
        // "#FF8800". An unparsable string also gives the fallback.
        val hex = value?.trim().orEmpty().ifBlank { return fallback }
        return runCatching { android.graphics.Color.parseColor(if (hex.startsWith("#")) hex else "#$hex") }.getOrDefault(fallback)
    }

    companion object {
        private const val TAG = "ScoreboardActivity"
        private const val MAX_RECONNECTS = 5
        /**
         * A token object that tags reconnect posts so they can be removed as a group.
         */
        private val RECONNECT_TOKEN = Any()
        private val PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        /**
         * The bitrate steps in bps that the settings dialog offers.
         */
        private val BITRATES = intArrayOf(1_500_000, 2_500_000, 4_000_000, 6_000_000, 8_000_000, 12_000_000)

        /** True while a stream is live (or connecting); MainActivity checks it. */
        @JvmField var backPressEnabled = false
        /**
         * Mirrors backPressEnabled; setStreamStatus sets both.
         */
        @JvmField var running = false

        /** Go live after the quota check. */
        @JvmStatic
        fun startStreaming(sa: ScoreboardActivity) {
            // CONNECTING shows at once, and the quota check then runs in the screen's lifecycle
            // scope.
            sa.setStreamStatus(StreamState.CONNECTING, null)
            sa.lifecycleScope.launch { StreamQuotaCheck(sa).check() }
        }

        /**
         * For example, 2,500,000 gives "2.5 Mbps".
         */
        @JvmStatic
        fun formatBitrate(values: IntArray, index: Int) = String.format(Locale.US, "%.1f Mbps", values[index] / 1_000_000.0)

        /** 60 fps only at 720p and when the plan allows it; the note says so while 60 fps is off. */
        @JvmStatic
        fun updateFpsOptions(res1080: RadioButton, fps60Enabled: Boolean, fps30Enabled: Boolean, fps60: RadioButton,
                             fps30: RadioButton, note: TextView, noteVisible: Boolean) {
            // 60 fps is also off while 1080p is checked. If it was checked, the choice falls back
            // to 30 fps.
            fps60.isEnabled = fps60Enabled && !res1080.isChecked
            fps30.isEnabled = fps30Enabled
            if (!fps60.isEnabled && fps60.isChecked) fps30.isChecked = true
            note.visibility = if (noteVisible && !fps60.isEnabled) View.VISIBLE else View.GONE
        }

        @JvmStatic
        fun highlightSelectedButtons(values: IntArray, sa: ScoreboardActivity, buttons: ArrayList<*>) {
            // buttons must follow the order of values. The button equal to lookbackSeconds is
            // fully opaque and the others half.
            buttons.forEachIndexed { i, b ->
                (b as View).isSelected = values[i] == sa.lookbackSeconds
                b.alpha = if (b.isSelected) 1f else 0.5f
            }
        }

        /** Puts the full-frame ad on air for the trigger's duration (10 s by default). */
        @JvmStatic
        fun onAdImageReady(sa: ScoreboardActivity, bitmap: Bitmap) {
            sa.scoreboardView.setAdImage(bitmap)
            sa.setAdStatus(1, "Ad break on air")
            sa.mainHandler.removeCallbacks(sa.adClearTask)
            // Any earlier clear is removed first, so a new ad gets its full time. A missing
            // duration, or one of 0 or less, uses 10,000 ms.
            sa.mainHandler.postDelayed(sa.adClearTask, (sa.adTriggers?.fullFrame?.durationMs?.takeIf { it > 0 } ?: 10_000).toLong())
        }

        @JvmStatic
        fun loadVideoFile(sa: ScoreboardActivity, file: File) = sa.startReplayQueue(listOf(file))

        /** Writes the clip's sidecar for the editor; the clip is kept (★) while the plan's keeper slots allow. */
        @JvmStatic
        fun shouldKeepClip(sa: ScoreboardActivity, target: MarkTarget): Boolean {
            val clip = target.clip
            val slots = sa.featureGate.editorKeeperSlots
            // Counts .mp4 clips in the same folder whose sidecar is already marked.
            val kept = clip.parentFile?.listFiles()?.count { it.name.endsWith(".mp4") && ClipStore.readMeta(it)?.marked == true } ?: 0
            val old = ClipStore.readMeta(clip)
            // A clip is kept when already marked, when the plan sets no slot limit, or while fewer
            // clips than the slots are marked. With 3 slots and 3 marked, a fourth is refused.
            val keep = old?.marked == true || slots == null || kept < slots
            // Without a sidecar, one is built from the snapshot with no team and delta 0.
            val meta = old ?: ClipMeta(file = clip.name, elapsedMs = target.elapsedMs, homeScore = target.homeScore,
                awayScore = target.awayScore, team = "", delta = 0, set = target.setNumber, significant = target.freshlyCut,
                marked = false, bytes = clip.length(), bitrateBps = target.bitrateBps)
            ClipStore.writeMeta(clip, meta.copy(marked = keep))
            // A kept play is marked in the buffer too, so its storage cap spares it.
            if (keep) sa.runOnUiThread { sa.replayManager.archives.forEach { if ((it as ArchivedRally).file == clip) it.marked = true } }
            return keep
        }

        /** Decodes an image from the device (content:/file:) or the ad cache (downloaded first), scaled to fit the stream. */
        @JvmStatic
        fun loadScaledBitmap(sa: ScoreboardActivity, url: String?): Bitmap? {
            val full = loadBitmap(sa, url) ?: return null
            // Scales so the longer side fits the stream's longer side, never enlarging. A
            // 3840x2160 image for a 1280x720 stream gets scale 1/3 and becomes 1280x720.
            val scale = minOf(1f, maxOf(sa.streamWidth, sa.streamHeight).toFloat() / maxOf(full.width, full.height))
            if (scale >= 1f) return full
            return Bitmap.createScaledBitmap(full, (full.width * scale).toInt().coerceAtLeast(1), (full.height * scale).toInt().coerceAtLeast(1), true)
        }

        @JvmStatic
        fun loadBitmap(sa: ScoreboardActivity, url: String?): Bitmap? {
            if (url.isNullOrBlank()) return null
            return runCatching {
                // content: and file: go through the content resolver. Anything else is fetched
                // into the ad cache once and decoded from there. Any error gives null.
                if (url.startsWith("content:") || url.startsWith("file:")) {
                    sa.contentResolver.openInputStream(Uri.parse(url))?.use { BitmapFactory.decodeStream(it) }
                } else {
                    val cache = sa.getAdCacheFile(url)
                    if (!cache.exists()) downloadFile(cache, url)
                    BitmapFactory.decodeFile(cache.path)
                }
            }.getOrNull()
        }

        @JvmStatic
        fun downloadFile(file: File, url: String) {
            runCatching {
                // Written to a .part file and renamed, so an interrupted download never sits under
                // the cache name that loadBitmap checks. A failed rename deletes the part.
                val part = File(file.path + ".part")
                URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
                if (!part.renameTo(file)) part.delete()
            }.onFailure { Log.w(TAG, "Download failed: $url", it) }
        }

        @JvmStatic
        fun extractLastFrame(sa: ScoreboardActivity, clips: List<File>): Bitmap? {
            // Only the last clip is used. The duration in ms times 1000 gives microseconds for
            // getFrameAtTime, taking the closest sync frame. A missing duration asks for time 0.
            val clip = clips.lastOrNull() ?: return null
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(clip.absolutePath)
                val ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                retriever.getFrameAtTime(ms * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            } catch (e: Exception) {
                Log.w(TAG, "No frame for ${clip.name} in ${sa.localClassName}", e)
                null
            } finally {
                // The retriever is released in every case, and release errors are ignored.
                runCatching { retriever.release() }
            }
        }

        /** GET api/me/assignment; remembers a court assignment. */
        @JvmStatic
        suspend fun fetchAssignment(sa: ScoreboardActivity): EventAssignment? =
            runCatching { sa.apiService.assignment().assignment }.getOrNull()?.also { EventAssignmentStore.INSTANCE.remember(sa, it) }

        /** GET api/me/ingest into the RTMP server and key prefs. */
        @JvmStatic
        suspend fun fetchIngestConfig(sa: ScoreboardActivity) {
            val response = runCatching { sa.apiService.ingest() }.getOrNull() ?: return
            // The secure ingest server is preferred over the plain one. Blank values leave the
            // saved prefs as they were.
            val server = response.ingestServerSecure?.trim()?.ifBlank { null } ?: response.ingestServer?.trim().orEmpty()
            val key = response.streamKey?.trim().orEmpty()
            val editor = sa.getSharedPreferences("stream_prefs", 0).edit()
            if (server.isNotBlank()) editor.putString("server_rtmp_url", server)
            if (key.isNotBlank()) editor.putString("server_rtmp_key", key)
            editor.apply()
        }

        /** Team names and colours from the court assignment. */
        @JvmStatic
        fun applyTeams(sa: ScoreboardActivity, teams: AssignmentTeams?) {
            // Blank or missing names keep the current ones. parseColor keeps the current colour
            // for a missing or unparsable value.
            teams?.home?.name?.ifBlank { null }?.let { sa.homeName = it }
            teams?.away?.name?.ifBlank { null }?.let { sa.awayName = it }
            sa.homeColor = sa.parseColor(teams?.home?.color, sa.homeColor)
            sa.awayColor = sa.parseColor(teams?.away?.color, sa.awayColor)
            sa.refreshScoreboardDisplay()
        }

        /** Resolution, fps and bitrate for the next start, from the court assignment's capture section. */
        @JvmStatic
        fun seedCaptureSettings(sa: ScoreboardActivity, assignment: EventAssignment) {
            val capture = assignment.capture ?: return
            val key = if (sa.managedNode) "node_stream_" else "stream_"
            val editor = sa.getSharedPreferences("stream_prefs", 0).edit()
            // Values are mapped to the offered options: 1080 or more gives 1080, else 720; 60 fps
            // or more gives 60, else 30. kbps becomes bps, so 3500 is stored as 3,500,000.
            capture.resolution?.let { editor.putString(key + "res", if (it >= 1080) "1080" else "720") }
            capture.fps?.let { editor.putInt(key + "fps", if (it >= 60) 60 else 30) }
            capture.bitrateKbps?.let { editor.putInt(key + "bitrate", it * 1000) }
            editor.apply()
        }
    }
}
