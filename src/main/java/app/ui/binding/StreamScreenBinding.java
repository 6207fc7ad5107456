/*
 * Binds the screen inflated from R.layout.activity_scoreboard to one object of 107 final fields.
 * The inflate overloads build the view tree and pass its root to bind. bind casts the root to
 * ConstraintLayout, looks up a chosen subset of ids through find, and passes null for every other
 * slot. It hands the scorePanels view to PlayerControlsBinding.bind, so the score controls come
 * back as a nested binding. The constructor copies each argument into the field of the same name.
 * Every lookup must succeed: the first absent id ends binding with a NullPointerException and no
 * object is returned.
 */
package app.ui.binding;

import android.view.TextureView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.lorrinia.playcam.R;

import app.util.AppUtils;
import com.pedro.library.view.OpenGlView;

/**
 * After bind, only the 34 fields filled by lookup, plus rootLayout and scorePanels, hold values;
 * the other 71 are null. Code reading a field has to know which of those groups it is in.
 */
public final class StreamScreenBinding {
    /**
     * The same object that was passed to bind, narrowed to ConstraintLayout by the cast there.
     */
    public final ConstraintLayout rootLayout;
    public final LinearLayout topBar;
    /**
     * cameraButton through backButton are among the fields bind leaves null. This is unlike topBar
     * above and stopButton after them, which it looks up.
     */
    public final ImageButton cameraButton;
    public final ImageButton cameraSwitchButton;
    public final ImageButton flashButton;
    public final TextView elapsedTimeView;
    public final ImageButton previewButton;
    public final ImageButton backButton;
    public final ImageButton stopButton;
    public final TextView timerLabelView;
    public final TextView titleLabelView;
    public final TextView descriptionView;
    public final LinearLayout bottomBar;
    public final TextView liveStatusView;
    public final ImageButton pauseButton;
    public final ImageButton recordButton;
    public final TextView liveTimeView;
    public final ImageButton forwardButton;
    public final ImageButton microphoneButton;
    public final TextView resolutionView;
    public final TextView viewerCountView;
    public final TextView connectionView;
    public final ImageButton muteButton;
    public final ImageButton shareButton;
    public final TextView batteryView;
    public final ImageButton fullscreenButton;
    public final ImageButton donateButton;
    public final TextView signalView;
    public final ImageButton settingsButton;
    public final ImageButton connectButton;
    public final TextView qualityView;
    public final ImageButton disconnectButton;
    public final ImageButton retryButton;
    public final TextView networkView;
    public final ImageButton cancelRetryButton;
    public final TextView seekLabelView;
    public final ImageButton prevButton;
    public final ImageButton playButton;
    public final TextView bitrateView;
    public final ImageButton nextButton;
    public final ImageButton shopButton;
    public final ImageButton effectsButton;
    public final ImageButton overlayButton;
    public final ImageButton musicButton;
    public final TextView fpsView;
    public final ImageButton logsButton;
    public final ImageButton sourceButton;
    public final ImageButton sceneButton;
    public final TextView volumeLabelView;
    public final TextView volumeValueView;
    public final TextView focusLabelView;
    public final LinearLayout liveBanner;
    public final TextView brightnessLabelView;
    public final TextView brightnessView;
    public final TextView statsLabelView;
    public final TextView sourceLabelView;
    public final TextView sceneLabelView;
    /**
     * bind looks up all three video surfaces, glPreview, textureView and videoView, so the layout
     * must contain each of them or binding fails.
     */
    public final OpenGlView glPreview;
    public final MaterialButton goLiveButton;
    public final TextView layoutLabelView;
    public final LinearLayout connectionRow;
    public final TextView leftLabelView;
    public final ImageButton lockButton;
    public final ImageButton lightButton;
    public final TextureView textureView;
    public final FrameLayout frameContainer;
    public final ScrollView logScroll;
    public final VideoView videoView;
    public final TextView rightLabelView;
    public final ImageButton hideUiButton;
    public final TextView topLabelView;
    public final TextView bottomLabelView;
    public final TextView centerLabelView;
    public final TextView overlayView;
    public final TextView durationView;
    public final ImageButton chatButton;
    public final TextView timestampView;
    public final TextView logView;
    public final TextView errorView;
    public final TextView warningView;
    public final ImageButton zoomInButton;
    public final ImageButton exposureButton;
    public final TextView infoView;
    /**
     * retryRow, retryButton and cancelRetryButton are all looked up, while networkView, which sits
     * between the two buttons in the argument list, is left null.
     */
    public final LinearLayout retryRow;
    public final ImageButton muteMicButton;
    public final LinearLayout statsLayout;
    public final ImageButton giftButton;
    public final ImageButton rewindButton;
    public final ImageButton fastForwardButton;
    /**
     * The run from clearLogButton to playlistButton, fourteen slots in all, is null after bind.
     * None of those controls can be wired through a bound screen.
     */
    public final ImageButton clearLogButton;
    public final ImageButton copyLogButton;
    public final ImageButton repeatButton;
    public final TextView debugView;
    public final TextView verboseView;
    public final TextView hostView;
    public final LinearLayout controlsRow;
    public final ImageButton shuffleButton;
    public final ImageButton seekButton;
    public final TextView portView;
    public final TextView urlView;
    public final ImageButton brightnessButton;
    public final TextView positionView;
    public final ImageButton playlistButton;
    public final ImageButton volumeButton;
    public final TextView bufferStateChip;
    public final TextView savedFileIndicator;
    /**
     * Unlike every other field, this holds a nested binding, not a view. bind builds it from the
     * view with id scorePanels, and the score controls are searched starting from that view.
     */
    public final PlayerControlsBinding scorePanels;

    /**
     * The constructor has no logic of its own and checks nothing, so a null argument becomes a
     * null field; bind relies on this for every slot it passes as null. Arguments go by position,
     * and many neighbours share a type. For example, slots 26 and 27, fullscreenButton and
     * donateButton, are both ImageButtons, so two swapped lookups there would compile.
     */
    public StreamScreenBinding(ConstraintLayout rootLayout,
                               LinearLayout topBar,
                               ImageButton cameraButton,
                               ImageButton cameraSwitchButton,
                               ImageButton flashButton,
                               TextView elapsedTimeView,
                               ImageButton previewButton,
                               ImageButton backButton,
                               ImageButton stopButton,
                               TextView timerLabelView,
                               TextView titleLabelView,
                               TextView descriptionView,
                               LinearLayout bottomBar,
                               TextView liveStatusView,
                               ImageButton pauseButton,
                               ImageButton recordButton,
                               TextView liveTimeView,
                               ImageButton forwardButton,
                               ImageButton microphoneButton,
                               TextView resolutionView,
                               TextView viewerCountView,
                               TextView connectionView,
                               ImageButton muteButton,
                               ImageButton shareButton,
                               TextView batteryView,
                               ImageButton fullscreenButton,
                               ImageButton donateButton,
                               TextView signalView,
                               ImageButton settingsButton,
                               ImageButton connectButton,
                               TextView qualityView,
                               ImageButton disconnectButton,
                               ImageButton retryButton,
                               TextView networkView,
                               ImageButton cancelRetryButton,
                               TextView seekLabelView,
                               ImageButton prevButton,
                               ImageButton playButton,
                               TextView bitrateView,
                               ImageButton nextButton,
                               ImageButton shopButton,
                               ImageButton effectsButton,
                               ImageButton overlayButton,
                               ImageButton musicButton,
                               TextView fpsView,
                               ImageButton logsButton,
                               ImageButton sourceButton,
                               ImageButton sceneButton,
                               TextView volumeLabelView,
                               TextView volumeValueView,
                               TextView focusLabelView,
                               LinearLayout liveBanner,
                               TextView brightnessLabelView,
                               TextView brightnessView,
                               TextView statsLabelView,
                               TextView sourceLabelView,
                               TextView sceneLabelView,
                               OpenGlView glPreview,
                               MaterialButton goLiveButton,
                               TextView layoutLabelView,
                               LinearLayout connectionRow,
                               TextView leftLabelView,
                               ImageButton lockButton,
                               ImageButton lightButton,
                               TextureView textureView,
                               FrameLayout frameContainer,
                               ScrollView logScroll,
                               VideoView videoView,
                               TextView rightLabelView,
                               ImageButton hideUiButton,
                               TextView topLabelView,
                               TextView bottomLabelView,
                               TextView centerLabelView,
                               TextView overlayView,
                               TextView durationView,
                               ImageButton chatButton,
                               TextView timestampView,
                               TextView logView,
                               TextView errorView,
                               TextView warningView,
                               ImageButton zoomInButton,
                               ImageButton exposureButton,
                               TextView infoView,
                               LinearLayout retryRow,
                               ImageButton muteMicButton,
                               LinearLayout statsLayout,
                               ImageButton giftButton,
                               ImageButton rewindButton,
                               ImageButton fastForwardButton,
                               ImageButton clearLogButton,
                               ImageButton copyLogButton,
                               ImageButton repeatButton,
                               TextView debugView,
                               TextView verboseView,
                               TextView hostView,
                               LinearLayout controlsRow,
                               ImageButton shuffleButton,
                               ImageButton seekButton,
                               TextView portView,
                               TextView urlView,
                               ImageButton brightnessButton,
                               TextView positionView,
                               ImageButton playlistButton,
                               ImageButton volumeButton,
                               TextView bufferStateChip,
                               TextView savedFileIndicator,
                               PlayerControlsBinding scorePanels) {
        // The assignments follow parameter order, which is also field order, so the nth argument
        // lands in the nth field.
        this.rootLayout = rootLayout;
        this.topBar = topBar;
        this.cameraButton = cameraButton;
        this.cameraSwitchButton = cameraSwitchButton;
        this.flashButton = flashButton;
        this.elapsedTimeView = elapsedTimeView;
        this.previewButton = previewButton;
        this.backButton = backButton;
        this.stopButton = stopButton;
        this.timerLabelView = timerLabelView;
        this.titleLabelView = titleLabelView;
        this.descriptionView = descriptionView;
        this.bottomBar = bottomBar;
        this.liveStatusView = liveStatusView;
        this.pauseButton = pauseButton;
        this.recordButton = recordButton;
        this.liveTimeView = liveTimeView;
        this.forwardButton = forwardButton;
        this.microphoneButton = microphoneButton;
        this.resolutionView = resolutionView;
        this.viewerCountView = viewerCountView;
        this.connectionView = connectionView;
        this.muteButton = muteButton;
        this.shareButton = shareButton;
        this.batteryView = batteryView;
        this.fullscreenButton = fullscreenButton;
        this.donateButton = donateButton;
        this.signalView = signalView;
        this.settingsButton = settingsButton;
        this.connectButton = connectButton;
        this.qualityView = qualityView;
        this.disconnectButton = disconnectButton;
        this.retryButton = retryButton;
        this.networkView = networkView;
        this.cancelRetryButton = cancelRetryButton;
        this.seekLabelView = seekLabelView;
        this.prevButton = prevButton;
        this.playButton = playButton;
        this.bitrateView = bitrateView;
        this.nextButton = nextButton;
        this.shopButton = shopButton;
        this.effectsButton = effectsButton;
        this.overlayButton = overlayButton;
        this.musicButton = musicButton;
        this.fpsView = fpsView;
        this.logsButton = logsButton;
        this.sourceButton = sourceButton;
        this.sceneButton = sceneButton;
        this.volumeLabelView = volumeLabelView;
        this.volumeValueView = volumeValueView;
        this.focusLabelView = focusLabelView;
        this.liveBanner = liveBanner;
        this.brightnessLabelView = brightnessLabelView;
        this.brightnessView = brightnessView;
        this.statsLabelView = statsLabelView;
        this.sourceLabelView = sourceLabelView;
        this.sceneLabelView = sceneLabelView;
        this.glPreview = glPreview;
        this.goLiveButton = goLiveButton;
        this.layoutLabelView = layoutLabelView;
        this.connectionRow = connectionRow;
        this.leftLabelView = leftLabelView;
        this.lockButton = lockButton;
        this.lightButton = lightButton;
        this.textureView = textureView;
        this.frameContainer = frameContainer;
        this.logScroll = logScroll;
        this.videoView = videoView;
        this.rightLabelView = rightLabelView;
        this.hideUiButton = hideUiButton;
        this.topLabelView = topLabelView;
        this.bottomLabelView = bottomLabelView;
        this.centerLabelView = centerLabelView;
        this.overlayView = overlayView;
        this.durationView = durationView;
        this.chatButton = chatButton;
        this.timestampView = timestampView;
        this.logView = logView;
        this.errorView = errorView;
        this.warningView = warningView;
        this.zoomInButton = zoomInButton;
        this.exposureButton = exposureButton;
        this.infoView = infoView;
        this.retryRow = retryRow;
        this.muteMicButton = muteMicButton;
        this.statsLayout = statsLayout;
        this.giftButton = giftButton;
        this.rewindButton = rewindButton;
        this.fastForwardButton = fastForwardButton;
        this.clearLogButton = clearLogButton;
        this.copyLogButton = copyLogButton;
        this.repeatButton = repeatButton;
        this.debugView = debugView;
        this.verboseView = verboseView;
        this.hostView = hostView;
        this.controlsRow = controlsRow;
        this.shuffleButton = shuffleButton;
        this.seekButton = seekButton;
        this.portView = portView;
        this.urlView = urlView;
        this.brightnessButton = brightnessButton;
        this.positionView = positionView;
        this.playlistButton = playlistButton;
        this.volumeButton = volumeButton;
        this.bufferStateChip = bufferStateChip;
        this.savedFileIndicator = savedFileIndicator;
        // Assigned last, but PlayerControlsBinding.bind already ran while bind was evaluating its
        // arguments. A failed score lookup therefore surfaces before this constructor runs at all.
        this.scorePanels = scorePanels;
    }

    /**
     * Inflates with no parent and no attach, so the root gets no LayoutParams from a container.
     * The caller has to add or set the root itself.
     */
    public static StreamScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static StreamScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached, even when attachToParent is true. parent still
        // supplies the root's LayoutParams, and adding afterwards means bind receives the layout's
        // own root rather than the parent that attaching inflate would return.
        View root = inflater.inflate(R.layout.activity_scoreboard, parent, false);
        // With attachToParent true, parent must be non-null; a null parent reaches parent.addView
        // and throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the add. If a lookup fails, the inflated root has already been added to
        // parent and stays there.
        return bind(root);
    }

    /**
     * Finds each view of R.layout.activity_scoreboard by id. Views the screen has no use for are not in
     * that layout, so their fields are null (see the constructor note).
     */
    public static StreamScreenBinding bind(View root) {
        // Arguments are evaluated left to right: the root cast first, then topBar, stopButton and
        // so on, with the score panel binding last. A non-ConstraintLayout root fails with a
        // ClassCastException before any lookup, and the first absent id stops every later one.
        // Position alone decides the field. After root and topBar come six nulls for cameraButton
        // through backButton, so the ninth argument, the stopButton lookup, lands in stopButton.
        // Adding or dropping one null shifts every later view one field over, which compiles
        // wherever the shifted types still fit.
        return new StreamScreenBinding((ConstraintLayout) root, find(root, R.id.topBar), null, null, null, null, null,
                null, find(root, R.id.stopButton), null, null, null, find(root, R.id.bottomBar), null, null, null, null,
                null, find(root, R.id.microphoneButton), null, null, null, null, null, null,
                find(root, R.id.fullscreenButton), find(root, R.id.donateButton), null, find(root, R.id.settingsButton),
                null, null, null, find(root, R.id.retryButton), null, find(root, R.id.cancelRetryButton),
                find(root, R.id.seekLabelView), null, null, find(root, R.id.bitrateView), null, find(root, R.id.shopButton),
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                find(root, R.id.glPreview), find(root, R.id.goLiveButton), null, null, null, find(root, R.id.lockButton),
                null, find(root, R.id.textureView), find(root, R.id.frameContainer), find(root, R.id.logScroll),
                find(root, R.id.videoView), find(root, R.id.rightLabelView), find(root, R.id.hideUiButton), null, null,
                find(root, R.id.centerLabelView), null, null, null, null, null, null, null, find(root, R.id.zoomInButton),
                find(root, R.id.exposureButton), find(root, R.id.infoView), find(root, R.id.retryRow),
                find(root, R.id.muteMicButton), find(root, R.id.statsLayout), find(root, R.id.giftButton),
                find(root, R.id.rewindButton), find(root, R.id.fastForwardButton), null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, find(root, R.id.volumeButton), find(root, R.id.bufferStateChip),
                find(root, R.id.savedFileIndicator), PlayerControlsBinding.bind(find(root, R.id.scorePanels)));
    }

    // Fails the way generated view bindings do when the layout lacks an id.
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        // T comes from the constructor slot this call fills, and the cast is erased. A view of the
        // wrong class passes through this method and fails with a ClassCastException in bind
        // instead.
        T view = (T) AppUtils.findViewInChildren(root, id);
        // Only a null from AppUtils.findViewInChildren counts as absent. This check is what makes
        // every field bind fills by lookup non-null.
        if (view == null) {
            // getResourceName gives the full name in the form package:id/entry. For an absent
            // savedFileIndicator, the message ends in id/savedFileIndicator.
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return view;
    }
}
