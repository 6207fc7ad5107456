package app.ui.binding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds final references to 61 player control views, with no behaviour and no checks. A null
 * argument is stored as it is and fails only where that field is later used. No field holds a
 * containing root; the four LinearLayout rows are the only container types kept.
 */
public final class PlayerControlsBinding {
    public final ImageButton playPauseButton;
    public final ImageButton rewindButton;
    public final ImageButton fastForwardButton;
    public final TextView timeView;
    public final ImageButton nextButton;
    public final ImageButton repeatButton;
    public final ImageButton shuffleButton;
    public final TextView titleView;
    public final TextView artistView;
    public final LinearLayout albumArtRow;
    public final ImageButton likeButton;
    public final ImageButton dislikeButton;
    public final TextView ratingView;
    public final ImageButton addToQueueButton;
    public final ImageButton queueButton;
    public final TextView durationView;
    public final TextView positionView;
    public final ImageButton volumeButton;
    public final ImageButton muteButton;
    public final TextView volumeView;
    public final ImageButton lyricsButton;
    public final ImageButton castButton;
    public final TextView castLabelView;
    public final ImageButton equalizerButton;
    public final ImageButton shareButton;
    public final TextView shareLabelView;
    public final ImageButton moreButton;
    public final ImageButton menuButton;
    public final TextView moreLabelView;
    public final ImageButton downloadButton;
    public final ImageButton favoriteButton;
    public final TextView favoriteLabelView;
    public final ImageButton closeButton;
    public final ImageButton minimizeButton;
    public final ImageButton expandButton;
    public final TextView expandLabelView;
    public final ImageButton speedButton;
    public final ImageButton sleepButton;
    public final ImageButton alarmButton;
    public final TextView bufferView;
    public final TextView errorView;
    public final ImageButton subtitleButton;
    public final TextView subtitleView;
    public final TextView trackLabelView;
    public final TextView videoTrackView;
    public final TextView captionsView;
    public final ImageButton ccButton;
    public final TextView chapterView;
    public final TextView chapterLabelView;
    public final TextView sourceView;
    public final TextView qualityView;
    public final ImageButton routeButton;
    public final ImageButton deviceButton;
    public final TextView deviceView;
    public final LinearLayout bottomRow;
    public final LinearLayout topRow;
    public final LinearLayout sideRow;
    public final ImageButton overflowButton;
    public final ImageButton lockButton;
    public final TextView statusView;
    public final TextView hintView;

    /**
     * Parameter order matches field order one to one, so a new view goes at the matching position
     * in both lists. Long runs of same-typed parameters, such as the ImageButton and TextView
     * groups, mean a swapped pair still compiles and binds the wrong view without any error.
     */
    public PlayerControlsBinding(
            ImageButton playPauseButton,
            ImageButton rewindButton,
            ImageButton fastForwardButton,
            TextView timeView,
            ImageButton nextButton,
            ImageButton repeatButton,
            ImageButton shuffleButton,
            TextView titleView,
            TextView artistView,
            LinearLayout albumArtRow,
            ImageButton likeButton,
            ImageButton dislikeButton,
            TextView ratingView,
            ImageButton addToQueueButton,
            ImageButton queueButton,
            TextView durationView,
            TextView positionView,
            ImageButton volumeButton,
            ImageButton muteButton,
            TextView volumeView,
            ImageButton lyricsButton,
            ImageButton castButton,
            TextView castLabelView,
            ImageButton equalizerButton,
            ImageButton shareButton,
            TextView shareLabelView,
            ImageButton moreButton,
            ImageButton menuButton,
            TextView moreLabelView,
            ImageButton downloadButton,
            ImageButton favoriteButton,
            TextView favoriteLabelView,
            ImageButton closeButton,
            ImageButton minimizeButton,
            ImageButton expandButton,
            TextView expandLabelView,
            ImageButton speedButton,
            ImageButton sleepButton,
            ImageButton alarmButton,
            TextView bufferView,
            TextView errorView,
            ImageButton subtitleButton,
            TextView subtitleView,
            TextView trackLabelView,
            TextView videoTrackView,
            TextView captionsView,
            ImageButton ccButton,
            TextView chapterView,
            TextView chapterLabelView,
            TextView sourceView,
            TextView qualityView,
            ImageButton routeButton,
            ImageButton deviceButton,
            TextView deviceView,
            LinearLayout bottomRow,
            LinearLayout topRow,
            LinearLayout sideRow,
            ImageButton overflowButton,
            ImageButton lockButton,
            TextView statusView,
            TextView hintView) {
        // Each reference is stored as passed, so the binding always points at the caller's own
        // view objects.
        this.playPauseButton = playPauseButton;
        this.rewindButton = rewindButton;
        this.fastForwardButton = fastForwardButton;
        this.timeView = timeView;
        this.nextButton = nextButton;
        this.repeatButton = repeatButton;
        this.shuffleButton = shuffleButton;
        this.titleView = titleView;
        this.artistView = artistView;
        this.albumArtRow = albumArtRow;
        this.likeButton = likeButton;
        this.dislikeButton = dislikeButton;
        this.ratingView = ratingView;
        this.addToQueueButton = addToQueueButton;
        this.queueButton = queueButton;
        this.durationView = durationView;
        this.positionView = positionView;
        this.volumeButton = volumeButton;
        this.muteButton = muteButton;
        this.volumeView = volumeView;
        this.lyricsButton = lyricsButton;
        this.castButton = castButton;
        this.castLabelView = castLabelView;
        this.equalizerButton = equalizerButton;
        this.shareButton = shareButton;
        this.shareLabelView = shareLabelView;
        this.moreButton = moreButton;
        this.menuButton = menuButton;
        this.moreLabelView = moreLabelView;
        this.downloadButton = downloadButton;
        this.favoriteButton = favoriteButton;
        this.favoriteLabelView = favoriteLabelView;
        this.closeButton = closeButton;
        this.minimizeButton = minimizeButton;
        this.expandButton = expandButton;
        this.expandLabelView = expandLabelView;
        this.speedButton = speedButton;
        this.sleepButton = sleepButton;
        this.alarmButton = alarmButton;
        this.bufferView = bufferView;
        this.errorView = errorView;
        this.subtitleButton = subtitleButton;
        this.subtitleView = subtitleView;
        this.trackLabelView = trackLabelView;
        this.videoTrackView = videoTrackView;
        this.captionsView = captionsView;
        this.ccButton = ccButton;
        this.chapterView = chapterView;
        this.chapterLabelView = chapterLabelView;
        this.sourceView = sourceView;
        this.qualityView = qualityView;
        this.routeButton = routeButton;
        this.deviceButton = deviceButton;
        this.deviceView = deviceView;
        this.bottomRow = bottomRow;
        this.topRow = topRow;
        this.sideRow = sideRow;
        this.overflowButton = overflowButton;
        this.lockButton = lockButton;
        this.statusView = statusView;
        this.hintView = hintView;
    }
}
