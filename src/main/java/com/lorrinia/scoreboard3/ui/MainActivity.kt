/*
 * Runs the setup screen for a match broadcast. It restores team names, colors, title, description,
 * sets count, sport and three ad-image slots from the "stream_prefs" preferences, and writes them
 * back in onPause. Sign-in state comes from a lazily built token store. An auth deep link stores a
 * token and refreshes the account, and the results reach applyAccount, the terms prompt, the
 * channel list and the sponsor banner, partly through the companion's static wrappers. onResume
 * starts or stops the shared LiveSession connection. updateManagedEventMode runs after most
 * visibility changes so managed-event mode has the last say over what is shown.
 */
package com.lorrinia.scoreboard3.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.text.HtmlCompat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import app.scoreboard.handlers.AccountLoadTask
import app.scoreboard.handlers.AdSlotConfig
import app.scoreboard.handlers.CollapsibleClickListener
import app.scoreboard.handlers.HouseAdBannerLoader
import app.scoreboard.handlers.LoadAssignmentCoroutine
import app.scoreboard.handlers.MainActivityAdSlotListener
import app.scoreboard.handlers.MainActivityClickListener
import app.scoreboard.handlers.MainActivityRemoteHandler
import app.scoreboard.handlers.MainDialogListener
import app.scoreboard.handlers.QrCodeResultHandler
import app.scoreboard.handlers.QrScanCallback
import app.scoreboard.handlers.RefreshTextWatcher
import app.scoreboard.handlers.MainActivityServiceFactory
import app.scoreboard.handlers.ViewClickListener

import session.LiveSession
import app.sports.Sport
import app.tasks.TaskRunnable
import app.util.AppUtils

import com.lorrinia.playcam.R
import com.lorrinia.playcam.databinding.ActivityMainBinding
import com.lorrinia.scoreboard3.data.platform.AccountResponse
import com.lorrinia.scoreboard3.data.platform.DeviceTokenStore
import com.lorrinia.scoreboard3.data.platform.EventAssignmentStore
import com.lorrinia.scoreboard3.data.platform.FeatureGate
import com.lorrinia.scoreboard3.data.platform.PlatformApiClient
import com.lorrinia.scoreboard3.data.platform.PlatformApiService
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.gson.JsonObject

import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

import kotlin.math.floor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    lateinit var binding: ActivityMainBinding
    /**
     * Index into adSlots of the slot that the URL field and local-image text currently show.
     * saveAdSlotText writes into this slot, so it must stay within 0..2.
     */
    @JvmField
    var adSlotIndex = 0
    /**
     * The last response passed to applyAccount. showStatusMessage resets it to null.
     */
    @JvmField
    var account: AccountResponse? = null
    /**
     * Set through showHouseAd. updateAdControls shows it only while the feature gate allows
     * sponsor content.
     */
    var sponsorBitmap: Bitmap? = null
    /**
     * Keeps the terms dialog to one showing per activity instance, even though refreshAccount runs
     * on every resume.
     */
    var termsPrompted = false
    /**
     * Whether the ad section body is open. updateAdControls keeps the body hidden while this is
     * false.
     */
    @JvmField
    var adSectionExpanded = false
    var pendingRequests = 0
    var uploadTask: TaskRunnable? = null

    /** Title taps counted towards the hidden scanner gesture, and the pending reset (TaskRunnable kind 1). */
    @JvmField
    var tapCount = 0
    @JvmField
    var tapResetRunnable: TaskRunnable? = null
    /**
     * Neither service object is built until tokenStore or apiService is first read, which here is
     * the isSignedIn check in onCreate. The two factories differ only in their second argument,
     * and the getters cast whatever the lazy returns.
     */
    private val tokenStoreLazy = lazy(MainActivityServiceFactory(this, 1))
    private val apiServiceLazy = lazy(MainActivityServiceFactory(this, 0))
    /**
     * Holds exactly three slots, created blank so onCreate can fill indexes 0..2. Slot 0 maps to
     * the unsuffixed preference keys, and slots 1 and 2 map to the "_slot_2" and "_slot_3" keys.
     */
    @JvmField
    val adSlots: ArrayList<AdSlotConfig> =
        ArrayList<AdSlotConfig>(3).also { slots ->
            repeat(3) {
                slots.add(AdSlotConfig().apply {
                    imageUrl = ""
                    localUri = ""
                })
            }
        }
    /**
     * Default until onCreate replaces it with the sport stored under "match_sport".
     */
    @JvmField
    var selectedSport: Sport = Sport.VOLLEYBALL
    /**
     * Registered as a property initializer, so the launcher exists before the activity starts,
     * which registerForActivityResult requires. The OpenDocument result goes to QrScanCallback.
     */
    @JvmField
    val imagePickerLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument(), QrScanCallback(this))
    /**
     * A single instance, so onPause can compare by identity and clear LiveSession.listener only
     * when this activity installed it.
     */
    val streamListener = MainActivityRemoteHandler(this)

    val apiService: PlatformApiService
        get() = apiServiceLazy.value as PlatformApiService

    val tokenStore: DeviceTokenStore
        get() = tokenStoreLazy.value as DeviceTokenStore

    override fun onCreate(bundle: Bundle?) {
        // Called before super.onCreate so the splash screen is attached before the activity's
        // views are created.
        installSplashScreen()
        super.onCreate(bundle)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The four watchers differ only in their kind argument (0..3), one per team name or color
        // field.
        binding.homeTeamInput.addTextChangedListener(RefreshTextWatcher(this, 0))
        binding.awayTeamInput.addTextChangedListener(RefreshTextWatcher(this, 1))
        binding.homeColorInput.addTextChangedListener(RefreshTextWatcher(this, 2))
        binding.awayColorInput.addTextChangedListener(RefreshTextWatcher(this, 3))
        binding.homeColorSwatch.setOnClickListener(MainActivityClickListener(this, 13))
        binding.awayColorSwatch.setOnClickListener(MainActivityClickListener(this, 1))
        binding.adSlotToggleGroup.addOnButtonCheckedListener(MainActivityAdSlotListener(this))
        binding.selectAdImageButton.setOnClickListener(MainActivityClickListener(this, 2))
        binding.clearAdImageButton.setOnClickListener(MainActivityClickListener(this, 3))
        binding.sportSelectButton.text = selectedSport.label
        binding.sportSelectButton.setOnClickListener(MainActivityClickListener(this, 4))
        updatePreviews()
        binding.accountConnectButton.setOnClickListener(MainActivityClickListener(this, 5))
        binding.accountSignOutButton.setOnClickListener(MainActivityClickListener(this, 6))
        binding.accountDeleteButton.setOnClickListener(MainActivityClickListener(this, 7))
        binding.pastGamesButton.setOnClickListener(MainActivityClickListener(this, 8))
        binding.adLockHint.setOnClickListener(MainActivityClickListener(this, 9))
        updateAdControls()
        // While signed in, a placeholder status is shown here; the real account text arrives once
        // refreshAccount runs from onResume.
        if (tokenStore.isSignedIn()) {
            binding.accountStatusText.text = getString(R.string.account_connecting)
            binding.accountSignOutButton.visibility = View.VISIBLE
            binding.pastGamesButton.visibility = View.VISIBLE
        } else {
            showStatusMessage(getString(R.string.account_status_signed_out))
        }
        // Mode 0 is MODE_PRIVATE. Every read and write of settings on this screen uses this one
        // file.
        val prefs = getSharedPreferences("stream_prefs", 0)
        adSlots[0].also { slot ->
            slot.imageUrl = prefs.getString("ad_image_url", "")?.trim().orEmpty()
            slot.localUri = prefs.getString("ad_image_local_uri", "")?.trim().orEmpty()
        }
        adSlots[1].also { slot ->
            slot.imageUrl = prefs.getString("ad_image_url_slot_2", "")?.trim().orEmpty()
            slot.localUri = prefs.getString("ad_image_local_uri_slot_2", "")?.trim().orEmpty()
        }
        adSlots[2].also { slot ->
            slot.imageUrl = prefs.getString("ad_image_url_slot_3", "")?.trim().orEmpty()
            slot.localUri = prefs.getString("ad_image_local_uri_slot_3", "")?.trim().orEmpty()
        }
        val savedHome = prefs.getString("home_team_name", null)
        val savedAway = prefs.getString("away_team_name", null)
        val savedHomeColor = prefs.getString("home_team_color", null)
        val savedAwayColor = prefs.getString("away_team_color", null)
        val savedTitle = prefs.getString("live_title", null)
        val savedDesc = prefs.getString("live_description", null)
        // Only non-blank saved values overwrite the fields. saveTeamSettings stores blanks as "",
        // and those leave the layout's initial text in place.
        if (!savedHome.isNullOrBlank()) binding.homeTeamInput.setText(savedHome)
        if (!savedAway.isNullOrBlank()) binding.awayTeamInput.setText(savedAway)
        if (!savedHomeColor.isNullOrBlank()) binding.homeColorInput.setText(savedHomeColor)
        if (!savedAwayColor.isNullOrBlank()) binding.awayColorInput.setText(savedAwayColor)
        if (!savedTitle.isNullOrBlank()) binding.liveTitleInput.setText(savedTitle)
        if (!savedDesc.isNullOrBlank()) binding.liveDescriptionInput.setText(savedDesc)
        // Any stored value other than 5 selects three sets, including the default of 3 used when
        // nothing is stored.
        binding.matchSetsToggleGroup.check(if (prefs.getInt("match_sets", 3) == 5) R.id.sets5Button else R.id.sets3Button)
        selectedSport = Sport.fromId(prefs.getString("match_sport", null))
        binding.sportSelectButton.text = selectedSport.label
        // Runs after the sport is restored, so the sets controls follow the saved sport rather
        // than the default.
        updateSetsVisibility()
        // Always reopens on the first slot and shows that slot's restored URL and local-image
        // state.
        adSlotIndex = 0
        binding.adSlotToggleGroup.check(R.id.adSlot1Button)
        updateAdSlotUi()
        updatePreviews()
        // The details section starts open when a title or a description was restored, and closed
        // when both are blank.
        val hasTitle = !binding.liveTitleInput.text.isNullOrBlank() || !binding.liveDescriptionInput.text.isNullOrBlank()
        val detailsSectionTitle = getString(R.string.section_broadcast_details)
        setSectionExpanded(
            binding.broadcastDetailsHeader,
            binding.broadcastDetailsChevron,
            binding.broadcastDetailsBody,
            detailsSectionTitle,
            hasTitle,
            animate = false
        )
        // This header gets a null callback, whereas the ad section header below passes a
        // QrCodeResultHandler.
        binding.broadcastDetailsHeader.setOnClickListener(
            CollapsibleClickListener(
                binding.broadcastDetailsBody,
                this,
                binding.broadcastDetailsHeader,
                binding.broadcastDetailsChevron,
                detailsSectionTitle,
                null
            )
        )
        // The ad section starts open when any slot has content or a sponsor banner is showing.
        adSectionExpanded = adSlots.any { it.localUri.isNotBlank() || it.imageUrl.isNotBlank() } ||
            binding.setupBannerAd.visibility == View.VISIBLE
        val adSectionTitle = getString(R.string.section_ad_break)
        val adSectionCallback = QrCodeResultHandler(this, 1)
        setSectionExpanded(
            binding.adOverlaysHeader,
            binding.adOverlaysChevron,
            binding.adOverlaysBody,
            adSectionTitle,
            adSectionExpanded,
            animate = false
        )
        binding.adOverlaysHeader.setOnClickListener(
            CollapsibleClickListener(
                binding.adOverlaysBody,
                this,
                binding.adOverlaysHeader,
                binding.adOverlaysChevron,
                adSectionTitle,
                adSectionCallback
            )
        )
        // Handles the launching intent only after every view and listener is set up, because an
        // auth link refreshes the account view right away.
        handleIntent(intent)
        binding.openScoreboardButton.setOnClickListener(MainActivityClickListener(this, 11))
        binding.reviewGameButton.setOnClickListener(MainActivityClickListener(this, 12))
        binding.appTitle.setOnClickListener(MainActivityClickListener(this, 10))
        // Removes any stored "managed_event_mode" key. updateManagedEventMode reads managed mode
        // from LiveSession.managedEvent, not from this key.
        getSharedPreferences("stream_prefs", 0).also { p ->
            if (p.contains("managed_event_mode")) p.edit().remove("managed_event_mode").apply()
        }
        updateManagedEventMode()
        // Launch overlay with the wordmark, removed after a short delay.
        val overlay = FrameLayout(this).apply {
            // Clickable so taps on the overlay do not reach the form underneath while the wordmark
            // shows.
            setBackgroundColor(0xFF121F45.toInt())
            isClickable = true
        }
        val logo = ImageView(this).apply {
            setImageResource(R.drawable.playcam_wordmark)
            adjustViewBounds = true
            alpha = 0f
        }
        // The logo is 60% of the screen width; for example, a 1080 px wide display gives 648 px.
        val lp = FrameLayout.LayoutParams(
            (resources.displayMetrics.widthPixels * 0.6f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.CENTER }
        overlay.addView(logo, lp)
        addContentView(overlay, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
        // A duration scale of 0 means the user has turned animations off, so the logo appears at
        // full opacity with no fades.
        val animScale = Settings.Global.getFloat(
            contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
        if (animScale == 0f) {
            logo.alpha = 1f
            // Without animation, the overlay is removed after 3400 ms. This matches the animated
            // path: a 2500 ms delay followed by a 900 ms fade-out.
            overlay.postDelayed({ (overlay.parent as? ViewGroup)?.removeView(overlay) }, 3400)
        } else {
            logo.animate().alpha(1f).setDuration(500).start()
            // The 500 ms fade-in finishes well before the fade-out starts at 2500 ms. The parent
            // cast skips removal if the overlay has already been detached.
            overlay.postDelayed(
                { overlay.animate().alpha(0f).setDuration(900).withEndAction {
                    (overlay.parent as? ViewGroup)?.removeView(overlay)
                }.start() }, 2500)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later reads of intent see the new one, then processes
        // it like a launch intent.
        setIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        val data = intent?.data ?: return
        // Managed-event start links only switch the screen into managed mode and scroll to the
        // top; they are never treated as sign-in links.
        if (LiveSession.isStartUri(data)) {
            updateManagedEventMode()
            binding.root.smoothScrollTo(0, 0)
            return
        }
        if (data.scheme != "playcam" || data.host != "auth") return
        val token = data.getQueryParameter("token")?.trim()
        // Clears the stored intent before the token is checked, so later reads of intent no longer
        // carry the token even when it turns out to be blank.
        setIntent(Intent())
        if (token.isNullOrBlank()) return

        // A different token while already signed in needs confirmation. Cancelling keeps the old
        // token. The same token falls through and is simply stored again.
        if (tokenStore.isSignedIn() && token != tokenStore.token) {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.auth_switch_account_title)
                .setMessage(R.string.auth_switch_account_message)
                .setPositiveButton(R.string.auth_switch_account_confirm) { _, _ ->
                    tokenStore.token = token
                    binding.accountSignOutButton.visibility = View.VISIBLE
                    refreshAccount()
                }
                .setNegativeButton(R.string.action_cancel, null)
                .show()
            return
        }

        tokenStore.token = token
        binding.accountSignOutButton.visibility = View.VISIBLE
        refreshAccount()
    }

    override fun onPause() {
        super.onPause()
        // Detaches only this activity's listener, so a listener set by another screen is left in
        // place.
        if (LiveSession.listener === streamListener) {
            LiveSession.listener = null
        }
        // The URL field is copied into the current slot first, so saveAdSlots then persists the
        // latest text and not the previous value.
        saveAdSlotText()
        saveAdSlots()
        saveTeamSettings()
    }

    override fun onResume() {
        super.onResume()
        // Runs first so a managed-event change made while paused applies before the account or
        // session views update.
        updateManagedEventMode()
        if (tokenStore.isSignedIn()) {
            refreshAccount()
        }
        syncBroadcastSession()
        if (tokenStore.isSignedIn()) {
            // Loads the event assignment only while signed in, in the lifecycle scope, so the work
            // is cancelled when the activity is destroyed.
            lifecycleScope.launch(block = LoadAssignmentCoroutine(this, null, 1))
        }
        // Any failure while finding the directory or deleting clips is swallowed. The internal
        // files directory is used when external storage returns null.
        runCatching {
            val dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: filesDir
            AppUtils.deleteExpiredClips(File(dir, "replay_buffer"), FeatureGate.load(this).editorRetentionHours)
        }
    }

    /**
     * Without a saved key, syncBroadcastSession cannot start the remote session.
     */
    fun clearIngestPrefs() {
        getSharedPreferences("stream_prefs", 0).edit()
            .remove("server_rtmp_url")
            .remove("server_rtmp_key")
            .apply()
    }

    suspend fun loadChannels() {
        // A failed request is treated the same as an empty list and hides the whole channels
        // section.
        val channels = runCatching { apiService.channels().channels }.getOrNull() ?: emptyList()
        val container = binding.channelsContainer
        // Old rows are cleared first so repeated loads do not stack duplicate rows.
        container.removeAllViews()
        if (channels.isEmpty()) {
            binding.channelsLabel.visibility = View.GONE
            container.visibility = View.GONE
        } else {
            binding.channelsLabel.visibility = View.VISIBLE
            container.visibility = View.VISIBLE
            // Called after the section is made visible so that managed-event mode hides it again.
            updateManagedEventMode()
            for (channel in channels) {
                val row = layoutInflater.inflate(R.layout.item_channel, container, false)
                val labelView = row.findViewById<TextView>(R.id.channelLabel)
                val statusView = row.findViewById<TextView>(R.id.channelStatus)
                val toggle = row.findViewById<MaterialSwitch>(R.id.channelSwitch)
                // Falls back from the label to the kind, then to the literal "Channel".
                labelView.text = channel.label ?: channel.kind ?: "Channel"
                // A channel shows as on only when it is both active and connected.
                toggle.isChecked = channel.active && channel.connected
                // For a disconnected channel the switch is disabled; the row itself gets a click
                // handler instead.
                if (!channel.connected) {
                    statusView.text = getString(R.string.channel_status_disconnected)
                    toggle.isEnabled = false
                    row.setOnClickListener(MainActivityClickListener(this, 0))
                } else {
                    statusView.text = getString(
                        if (channel.active) R.string.channel_status_on else R.string.channel_status_off
                    )
                    toggle.isEnabled = true
                    val id = channel.id
                    // A connected channel without an id has no target for the switch handler, so
                    // its switch stays disabled.
                    if (id == null) {
                        toggle.isEnabled = false
                    } else {
                        toggle.setOnClickListener(ViewClickListener(toggle, this, id, statusView, 0))
                    }
                }
                container.addView(row)
            }
        }
    }

    fun showTermsPromptIfNeeded(response: AccountResponse) {
        // Runs only when the server reports pending terms and this instance has not prompted yet.
        // Choosing "later" still counts, so the dialog will not reappear until the activity is
        // recreated.
        if (response.termsPending && !termsPrompted) {
            termsPrompted = true
            // The terms and privacy URLs are formatted into the HTML string. Flag 0 is the legacy
            // HTML parsing mode.
            val message = HtmlCompat.fromHtml(
                getString(
                    R.string.terms_prompt_message,
                    PlatformApiClient.WEB_TERMS_URL,
                    PlatformApiClient.WEB_PRIVACY_URL
                ),
                0
            )
            val dialog = MaterialAlertDialogBuilder(this)
                .setTitle(R.string.terms_prompt_title)
                .setMessage(message)
                .setPositiveButton(R.string.terms_prompt_agree, MainDialogListener(this, 0))
                .setNegativeButton(R.string.terms_prompt_later, null)
                .create()
            dialog.show()
            // The message view exists only after show(). Giving it LinkMovementMethod makes the
            // links in the HTML message tappable.
            dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    fun refreshSponsorBanner() {
        if (tokenStore.isSignedIn()) {
            // When the gate allows sponsor content, the banner is loaded on the IO dispatcher.
            // Otherwise any shown bitmap is dropped, and the controls are redrawn only if one was
            // actually set.
            if (FeatureGate.load(this).canAirSponsorContent()) {
                lifecycleScope.launch(Dispatchers.IO) { HouseAdBannerLoader(this@MainActivity).load() }
                return
            }
            if (sponsorBitmap != null) {
                sponsorBitmap = null
                updateAdControls()
            }
        }
    }

    fun applyAccount(response: AccountResponse) {
        account = response
        // Uses the email, then the display name, then the literal "your account".
        val name = response.email ?: response.displayName ?: "your account"
        // A blank planName falls back to plan with its first letter capitalized; for example,
        // "pro" becomes "Pro", and a null plan becomes "Free".
        val planName = response.planName?.takeUnless { it.isBlank() }
            ?: (response.plan ?: "free").replaceFirstChar { it.uppercase() }
        val text = StringBuilder(getString(R.string.account_status_signed_in, name, planName))
        val usage = response.usage
        val streamsUsed = usage?.streamsUsed
        val streamsLimit = usage?.streamsLimit
        if (streamsUsed != null && streamsLimit != null) {
            // Clamped at zero; for example, 12 streams used against a limit of 10 shows 0 of 10.
            val remaining = (streamsLimit - streamsUsed).coerceAtLeast(0)
            text.append('\n')
            text.append(getString(R.string.account_streams_remaining, remaining, streamsLimit))
        }
        // The hours line appears only when usage hours exist, and it mentions the limit only when
        // one is set.
        val hoursUsed = response.hoursUsage?.hoursUsed
        if (hoursUsed != null) {
            val used = hoursUsed.toDouble()
            val hoursLimit = response.hoursUsage?.hoursLimit
            text.append('\n')
            text.append(
                if (hoursLimit != null) {
                    getString(R.string.account_hours_this_month_limit, formatHours(used), formatHours(hoursLimit))
                } else {
                    getString(R.string.account_hours_this_month, formatHours(used))
                }
            )
        }
        binding.accountStatusText.text = text.toString()
        binding.accountSignOutButton.visibility = View.VISIBLE
        binding.accountDeleteButton.visibility = View.VISIBLE
        binding.pastGamesButton.visibility = View.VISIBLE
        val comp = response.comp
        if (comp == null) {
            binding.accountTrialBanner.visibility = View.GONE
        } else {
            val expiresAt = comp.expiresAt
            val expiry = if (expiresAt != null && !expiresAt.isBlank()) {
                // expiresAt must parse as an ISO-8601 instant. It is then shown as a medium date
                // in the device's time zone, and a parse failure selects the no-date text.
                runCatching {
                    val instant = Instant.parse(expiresAt)
                    DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                        .withZone(ZoneId.systemDefault())
                        .format(instant)
                }.getOrNull()
            } else {
                null
            }
            // Event-kind grants get the event access text. Any other kind gets the trial banner,
            // with the plan defaulting to "Pro".
            binding.accountTrialBanner.text = if (comp.kind == "event") {
                if (expiry != null) {
                    getString(R.string.account_event_access, expiry)
                } else {
                    getString(R.string.account_event_access_no_date)
                }
            } else {
                val plan = (comp.plan ?: "Pro").replaceFirstChar { it.uppercase() }
                if (expiry != null) {
                    getString(R.string.account_trial_banner, plan, expiry)
                } else {
                    getString(R.string.account_trial_banner_no_date, plan)
                }
            }
            binding.accountTrialBanner.visibility = View.VISIBLE
        }
        // Runs last because the lines above make the account buttons visible, and managed-event
        // mode must hide them again.
        updateManagedEventMode()
    }

    suspend fun fetchIngest() {
        val response = runCatching { apiService.ingest() }.getOrNull()
        if (response != null) {
            // Prefers the secure ingest server and falls back to the plain one when the secure
            // value is blank.
            var server = response.ingestServerSecure?.trim().orEmpty()
            if (server.isBlank()) {
                server = response.ingestServer?.trim().orEmpty()
            }
            val streamKey = response.streamKey?.trim().orEmpty()
            val editor = getSharedPreferences("stream_prefs", 0).edit()
            // Blank values are not written, so earlier saved values survive. A failed request
            // leaves the preferences untouched.
            if (!server.isBlank()) {
                editor.putString("server_rtmp_url", server)
            }
            if (!streamKey.isBlank()) {
                editor.putString("server_rtmp_key", streamKey)
            }
            editor.apply()
        }
    }

    fun openUrl(url: String) {
        val uri = Uri.parse(url)
        // Tries a Custom Tab first and falls back to a plain ACTION_VIEW intent. A failure of the
        // fallback is swallowed.
        runCatching {
            CustomTabsIntent.Builder().build().launchUrl(this, uri)
        }.onFailure {
            runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
        }
    }

    fun parseColorOr(defaultRes: Int, value: String?): Int {
        // The fallback comes from a string resource and is parsed without a guard, so that
        // resource must hold a valid color.
        val fallback = Color.parseColor(getString(defaultRes))
        val trimmed = value?.trim().orEmpty()
        if (trimmed.isEmpty()) return fallback
        // A missing "#" is added; for example, "ff0000" becomes "#ff0000". Input that still fails
        // to parse returns the fallback.
        val hex = if (!trimmed.startsWith("#")) "#$trimmed" else trimmed
        return runCatching { Color.parseColor(hex) }.getOrDefault(fallback)
    }

    fun saveAdSlots() {
        // Uses the same key mapping that onCreate reads from: no suffix for slot 0, and "_slot_2"
        // and "_slot_3" for the others.
        getSharedPreferences("stream_prefs", 0).edit()
            .putString("ad_image_url", adSlots[0].imageUrl)
            .putString("ad_image_local_uri", adSlots[0].localUri)
            .putString("ad_image_url_slot_2", adSlots[1].imageUrl)
            .putString("ad_image_local_uri_slot_2", adSlots[1].localUri)
            .putString("ad_image_url_slot_3", adSlots[2].imageUrl)
            .putString("ad_image_local_uri_slot_3", adSlots[2].localUri)
            .apply()
    }

    fun saveTeamSettings() {
        // Saves trimmed text, including empty strings, which onCreate skips when restoring.
        getSharedPreferences("stream_prefs", 0).edit()
            .putString("home_team_name", binding.homeTeamInput.text?.toString()?.trim().orEmpty())
            .putString("away_team_name", binding.awayTeamInput.text?.toString()?.trim().orEmpty())
            .putString("home_team_color", binding.homeColorInput.text?.toString()?.trim().orEmpty())
            .putString("away_team_color", binding.awayColorInput.text?.toString()?.trim().orEmpty())
            .putString("live_title", binding.liveTitleInput.text?.toString()?.trim().orEmpty())
            .putString("live_description", binding.liveDescriptionInput.text?.toString()?.trim().orEmpty())
            .putInt("match_sets", getSetsCount())
            .putString("match_sport", selectedSport.id)
            .apply()
    }

    fun refreshAccount() {
        // A signed-out state resets the account views instead of starting a load.
        if (!tokenStore.isSignedIn()) {
            showStatusMessage(getString(R.string.account_status_signed_out))
            return
        }
        lifecycleScope.launch(block = AccountLoadTask(this, null))
    }

    /** Starts the remote session for a signed-in account with a stream key, or stops it otherwise. */
    fun syncBroadcastSession() {
        // Restores the stored assignment first, so current reflects saved state before isActive is
        // read.
        EventAssignmentStore.restore(this)
        val assignmentActive = EventAssignmentStore.current?.isActive == true
        // The session needs all of the following: no managed event, a signed-in account, and
        // either the companion-remote feature or an active assignment.
        if (!LiveSession.managedEvent && tokenStore.isSignedIn() &&
            (FeatureGate.load(this).companionRemote || assignmentActive)
        ) {
            val token = tokenStore.token
            if (token != null) {
                val streamKey = getSharedPreferences("stream_prefs", 0)
                    .getString("server_rtmp_key", "")?.trim().orEmpty()
                // With a blank stream key nothing happens here. Because the else branch is not
                // taken either, an existing connection is left as it is.
                if (!streamKey.isBlank()) {
                    // Keeps the screen on while the session runs. The listener is set before
                    // connect so it receives the connection's events.
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    LiveSession.prepare(this, streamKey, token)
                    LiveSession.listener = streamListener
                    LiveSession.connection?.connect()
                }
            }
        } else if (LiveSession.connection != null) {
            LiveSession.active = false
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            LiveSession.connection?.disconnect()
            LiveSession.listener = null
            LiveSession.status = "ready"
        }
    }

    fun showStatusMessage(message: String) {
        // Clears the account and hides every account-dependent view, including any channel rows.
        account = null
        binding.accountStatusText.text = message
        binding.accountTrialBanner.visibility = View.GONE
        binding.accountSignOutButton.visibility = View.GONE
        binding.accountDeleteButton.visibility = View.GONE
        binding.pastGamesButton.visibility = View.GONE
        binding.channelsLabel.visibility = View.GONE
        binding.channelsContainer.visibility = View.GONE
        binding.channelsContainer.removeAllViews()
        updateManagedEventMode()
    }

    fun styleTeamPreview(view: TextView, color: Int) {
        // Sizes are in dp converted with the screen density; for example, at 2.75 the corner
        // radius is 22 px and the padding is 33 px by 16 px, after truncation.
        val density = resources.displayMetrics.density
        view.setTextColor(Color.WHITE)
        val background = GradientDrawable()
        background.shape = GradientDrawable.RECTANGLE
        background.cornerRadius = 8f * density
        background.setColor(color)
        view.background = background
        val horizontal = (12f * density).toInt()
        val vertical = (density * 6f).toInt()
        view.setPadding(horizontal, vertical, horizontal, vertical)
    }

    fun updateAdSlotUi() {
        val slot = adSlots[adSlotIndex]
        binding.adImageUrlInput.setText(slot.imageUrl)
        // Shows only whether a local image URI is set, never the URI itself.
        binding.adLocalImageText.text = if (!slot.localUri.isBlank()) {
            getString(R.string.ad_local_image_selected)
        } else {
            getString(R.string.ad_local_image_none)
        }
    }

    fun styleColorSwatch(view: View, color: Int) {
        val density = resources.displayMetrics.density
        val background = GradientDrawable()
        background.shape = GradientDrawable.RECTANGLE
        background.cornerRadius = 8f * density
        background.setColor(color)
        // The stroke is 1.5 dp truncated to whole pixels (1 px at density 1.0) in a translucent
        // black.
        background.setStroke((density * 1.5f).toInt(), 0x33000000)
        view.background = background
    }

    fun updatePreviews() {
        // A blank name shows the default home or away label.
        binding.homeTeamPreview.text = binding.homeTeamInput.text?.toString().orEmpty()
            .ifBlank { getString(R.string.home_team_default) }
        binding.awayTeamPreview.text = binding.awayTeamInput.text?.toString().orEmpty()
            .ifBlank { getString(R.string.away_team_default) }
        val home = homeColor()
        val away = awayColor()
        styleTeamPreview(binding.homeTeamPreview, home)
        styleTeamPreview(binding.awayTeamPreview, away)
        styleColorSwatch(binding.homeColorSwatch, home)
        styleColorSwatch(binding.awayColorSwatch, away)
    }

    fun updateAdControls() {
        val gate = FeatureGate.load(this)
        val canCustomizeAds = gate.canCustomizeAds
        // The sponsor banner needs both the gate's permission and a loaded bitmap.
        val showSponsor = gate.canAirSponsorContent() && sponsorBitmap != null
        val customizeVisibility = if (canCustomizeAds) View.VISIBLE else View.GONE
        binding.adSlotToggleGroup.visibility = customizeVisibility
        binding.adImageUrlInputLayout.visibility = customizeVisibility
        binding.adLocalImageText.visibility = customizeVisibility
        binding.adPickerActionsRow.visibility = customizeVisibility
        binding.setupBannerAd.visibility = if (showSponsor) View.VISIBLE else View.GONE
        binding.setupBannerAd.setImageBitmap(if (showSponsor) sponsorBitmap else null)
        binding.adLockHint.visibility = View.GONE
        // The whole ad section hides when neither customizing nor a sponsor banner applies. The
        // body shows only when the section is visible and expanded.
        val sectionVisibility = if (!canCustomizeAds && !showSponsor) View.GONE else View.VISIBLE
        binding.adOverlaysHeader.visibility = sectionVisibility
        binding.adOverlaysBody.visibility =
            if (sectionVisibility != View.VISIBLE || !adSectionExpanded) View.GONE else View.VISIBLE
        // Runs last so that managed-event mode hides the ad section even after the lines above
        // showed it.
        updateManagedEventMode()
    }

    fun setSectionExpanded(
        header: View,
        chevron: View,
        body: View,
        title: String,
        expanded: Boolean,
        animate: Boolean
    ) {
        body.visibility = if (expanded) View.VISIBLE else View.GONE
        // The chevron points at 90 degrees when open and 0 degrees when closed, animating over 180
        // ms when requested.
        val rotation = if (expanded) 90f else 0f
        if (animate) {
            chevron.animate().rotation(rotation).setDuration(180L).start()
        } else {
            chevron.rotation = rotation
        }
        // Screen readers hear the section title and the action a tap will perform.
        val state = getString(if (expanded) R.string.section_collapse_cd else R.string.section_expand_cd)
        header.contentDescription = "$title, $state"
    }

    fun updateManagedEventMode() {
        val managed = LiveSession.managedEvent
        val normalVisibility = if (managed) View.GONE else View.VISIBLE
        binding.managedEventBanner.visibility = if (!managed) View.GONE else View.VISIBLE
        binding.managedEventExitButton.visibility = View.GONE
        binding.playcamAccountLabel.visibility = normalVisibility
        binding.accountStatusText.visibility = normalVisibility
        // Outside managed mode, these views keep their current visibility rather than being
        // restored. Their other callers decide whether they are shown.
        binding.channelsLabel.visibility = if (managed) View.GONE else binding.channelsLabel.visibility
        binding.channelsContainer.visibility = if (managed) View.GONE else binding.channelsContainer.visibility
        if (managed) {
            binding.accountTrialBanner.visibility = View.GONE
            binding.accountConnectButton.visibility = View.GONE
            binding.accountSignOutButton.visibility = View.GONE
            binding.accountDeleteButton.visibility = View.GONE
            binding.pastGamesButton.visibility = View.GONE
        }
        binding.broadcastDetailsHeader.visibility = normalVisibility
        binding.broadcastDetailsBody.visibility =
            if (managed) View.GONE else binding.broadcastDetailsBody.visibility
        binding.adOverlaysHeader.visibility = if (managed) View.GONE else binding.adOverlaysHeader.visibility
        binding.adOverlaysBody.visibility =
            if (!managed) binding.adOverlaysBody.visibility else View.GONE
        binding.reviewGameButton.visibility = normalVisibility
        // The main button's text switches to the managed go-live label in managed mode.
        binding.openScoreboardButton.text =
            getString(if (managed) R.string.managed_event_go_live else R.string.open_scoreboard_button)
    }

    fun updateSetsVisibility() {
        // The sets controls show only for sports that use sets.
        val visibility = if (selectedSport.usesSets) View.VISIBLE else View.GONE
        binding.matchSetsLabel.visibility = visibility
        binding.matchSetsToggleGroup.visibility = visibility
    }

    fun saveAdSlotText() {
        val slot = adSlots[adSlotIndex]
        // Only the URL is taken from the field; the local URI is kept in the slot.
        slot.imageUrl = binding.adImageUrlInput.text?.toString()?.trim().orEmpty()
    }

    /**
     * The JvmName gives Java callers getAwayTeamColor, with a red fallback parse path through
     * parseColorOr on invalid input.
     */
    @JvmName("getAwayTeamColor")
    fun awayColor(): Int =
        parseColorOr(R.string.away_team_color_default, binding.awayColorInput.text?.toString())

    @JvmName("getHomeTeamColor")
    fun homeColor(): Int =
        parseColorOr(R.string.home_team_color_default, binding.homeColorInput.text?.toString())

    fun getSetsCount(): Int =
        if (binding.matchSetsToggleGroup.checkedButtonId == R.id.sets5Button) 5 else 3

    // The name the Java handlers call.
    fun getMatchSets(): Int = getSetsCount()

    companion object {
        @JvmStatic
        fun formatHours(value: Double): String {
            // Whole values drop the decimals; for example, 3.0 gives "3" and 1.234 gives "1.23".
            // Locale.US keeps a dot as the decimal separator.
            if (value == floor(value)) {
                return value.toLong().toString()
            }
            return String.format(Locale.US, "%.2f", value)
        }

        @JvmStatic
        fun isValidColor(value: String): Boolean =
            runCatching {
                // Unlike parseColorOr, no "#" is added, so "ff0000" is invalid here while
                // "#ff0000" is valid.
                Color.parseColor(value.trim())
                true
            }.getOrDefault(false)

        /** Returns the non-blank primitive string at [key], or null. */
        @JvmStatic
        fun getJsonString(obj: JsonObject?, key: String): String? {
            // A JSON null is not a primitive and gives null. Number and boolean primitives come
            // back in their string form.
            val element = obj?.get(key)?.takeIf { it.isJsonPrimitive } ?: return null
            return element.asString?.takeUnless { it.isBlank() }
        }

        // Static forms the Kotlin handlers call.
        @JvmStatic
        suspend fun fetchIngestEndpoint(activity: MainActivity) = activity.fetchIngest()

        // These forward to the instance methods. Without @JvmStatic, Java callers reach them
        // through MainActivity.Companion.
        fun showAccountStatus(activity: MainActivity, response: AccountResponse) = activity.applyAccount(response)

        fun showTermsPrompt(activity: MainActivity, response: AccountResponse) = activity.showTermsPromptIfNeeded(response)

        fun refreshAirSponsor(activity: MainActivity) = activity.refreshSponsorBanner()

        @JvmStatic
        suspend fun loadChannels(activity: MainActivity) = activity.loadChannels()

        fun clearStreamCredentials(activity: MainActivity) = activity.clearIngestPrefs()

        /** Shows [bitmap] as the sponsor banner; null hides it. */
        fun showHouseAd(activity: MainActivity, bitmap: Bitmap?) {
            // The bitmap is stored before the controls are redrawn, so the banner's visibility
            // follows the gate and the new bitmap.
            activity.sponsorBitmap = bitmap
            activity.updateAdControls()
        }
    }
}
