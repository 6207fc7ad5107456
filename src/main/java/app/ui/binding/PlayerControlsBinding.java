/*
 * Collects the score controls of the scoreboard screen into one object of final fields: home and
 * away steppers, point and game counters, the set counter, and the baseball, running-score and
 * tennis panels. The static bind method looks up every view by id, starting from the view it is
 * given, through requireView, and passes the results to the constructor in a fixed order. The
 * constructor copies them one to one into the fields. StreamScreenBinding.bind calls bind with its
 * own scorePanels view, so this binding is built as part of that screen binding. A single absent
 * id ends the whole call with a NullPointerException before any object exists.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.lorrinia.playcam.R;

/**
 * Instances come from bind or from a direct constructor call. Every field is final and set once,
 * so a binding never points at a different view later.
 */
public final class PlayerControlsBinding {
    /**
     * Fields are sorted by name, and bind passes its lookups in the same sorted order. Placing a
     * new field at its sorted position keeps the field list, the constructor parameters and the
     * bind arguments lined up.
     */
    public final ImageButton awayDecrementButton;
    public final ImageButton awayGamesMinusButton;
    public final ImageButton awayGamesPlusButton;
    public final TextView awayGamesText;
    public final ImageButton awayIncrementButton;
    public final ImageButton awayPointMinusButton;
    public final ImageButton awayPointPlusButton;
    public final TextView awayPointText;
    public final TextView awayScoreText;
    public final LinearLayout baseballScorePanel;
    public final ImageButton bbAwayRunsMinusButton;
    public final ImageButton bbAwayRunsPlusButton;
    public final TextView bbAwayRunsText;
    public final ImageButton bbBallsMinusButton;
    public final ImageButton bbBallsPlusButton;
    public final TextView bbBallsText;
    /**
     * Declared as a TextView though named as a button, so click handling must go through the plain
     * View API. The same holds for rsAwayPlus1 to rsAwayPlus3, rsHomePlus1 to rsHomePlus3 and
     * tennisTiebreakButton.
     */
    public final TextView bbHalfButton;
    public final ImageButton bbHomeRunsMinusButton;
    public final ImageButton bbHomeRunsPlusButton;
    public final TextView bbHomeRunsText;
    public final ImageButton bbInningMinusButton;
    public final ImageButton bbInningPlusButton;
    public final TextView bbInningText;
    public final ImageButton bbOutsMinusButton;
    public final ImageButton bbOutsPlusButton;
    public final TextView bbOutsText;
    public final ImageButton bbStrikesMinusButton;
    public final ImageButton bbStrikesPlusButton;
    public final TextView bbStrikesText;
    public final ImageButton currentSetDecrementButton;
    public final ImageButton currentSetIncrementButton;
    public final TextView currentSetText;
    public final ImageButton homeDecrementButton;
    public final ImageButton homeGamesMinusButton;
    public final ImageButton homeGamesPlusButton;
    public final TextView homeGamesText;
    public final ImageButton homeIncrementButton;
    public final ImageButton homePointMinusButton;
    public final ImageButton homePointPlusButton;
    public final TextView homePointText;
    public final TextView homeScoreText;
    public final ImageButton rsAwayMinus;
    public final TextView rsAwayPlus1;
    public final TextView rsAwayPlus2;
    public final TextView rsAwayPlus3;
    public final TextView rsAwayScoreText;
    public final ImageButton rsHomeMinus;
    public final TextView rsHomePlus1;
    public final TextView rsHomePlus2;
    public final TextView rsHomePlus3;
    public final TextView rsHomeScoreText;
    public final ImageButton rsPeriodMinus;
    public final ImageButton rsPeriodPlus;
    public final TextView rsPeriodText;
    /**
     * runningScorePanel, scorePanel, tennisScorePanel and baseballScorePanel are the four
     * LinearLayout containers. Nothing in this class shows or hides them; it only holds the
     * references.
     */
    public final LinearLayout runningScorePanel;
    public final LinearLayout scorePanel;
    public final LinearLayout tennisScorePanel;
    public final ImageButton tennisSetMinusButton;
    public final ImageButton tennisSetPlusButton;
    public final TextView tennisSetText;
    public final TextView tennisTiebreakButton;

    /**
     * The parameters keep the names of an older layout; only their order counts.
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
        // Each line moves one parameter into the field at the same position. bind's first lookup,
        // R.id.awayDecrementButton, arrives as playPauseButton and is stored in
        // awayDecrementButton.
        this.awayDecrementButton = playPauseButton;
        this.awayGamesMinusButton = rewindButton;
        this.awayGamesPlusButton = fastForwardButton;
        this.awayGamesText = timeView;
        this.awayIncrementButton = nextButton;
        this.awayPointMinusButton = repeatButton;
        this.awayPointPlusButton = shuffleButton;
        this.awayPointText = titleView;
        this.awayScoreText = artistView;
        // Worked position: the tenth argument bind passes is the R.id.baseballScorePanel lookup.
        // It comes in as albumArtRow, the tenth parameter, and lands here.
        this.baseballScorePanel = albumArtRow;
        this.bbAwayRunsMinusButton = likeButton;
        this.bbAwayRunsPlusButton = dislikeButton;
        this.bbAwayRunsText = ratingView;
        this.bbBallsMinusButton = addToQueueButton;
        this.bbBallsPlusButton = queueButton;
        this.bbBallsText = durationView;
        // The seventeenth argument, the R.id.bbHalfButton lookup, arrives as positionView. It sits
        // between two TextView slots of the same type, durationView before it and the ImageButton
        // run after volumeView, so only its position decides which field it fills.
        this.bbHalfButton = positionView;
        this.bbHomeRunsMinusButton = volumeButton;
        this.bbHomeRunsPlusButton = muteButton;
        this.bbHomeRunsText = volumeView;
        this.bbInningMinusButton = lyricsButton;
        this.bbInningPlusButton = castButton;
        this.bbInningText = castLabelView;
        this.bbOutsMinusButton = equalizerButton;
        this.bbOutsPlusButton = shareButton;
        this.bbOutsText = shareLabelView;
        this.bbStrikesMinusButton = moreButton;
        this.bbStrikesPlusButton = menuButton;
        this.bbStrikesText = moreLabelView;
        this.currentSetDecrementButton = downloadButton;
        this.currentSetIncrementButton = favoriteButton;
        this.currentSetText = favoriteLabelView;
        this.homeDecrementButton = closeButton;
        this.homeGamesMinusButton = minimizeButton;
        this.homeGamesPlusButton = expandButton;
        this.homeGamesText = expandLabelView;
        this.homeIncrementButton = speedButton;
        this.homePointMinusButton = sleepButton;
        this.homePointPlusButton = alarmButton;
        this.homePointText = bufferView;
        this.homeScoreText = errorView;
        // From here the running-score group alternates types: one ImageButton, three TextViews,
        // then the score TextView. This matches subtitleButton followed by subtitleView,
        // trackLabelView, videoTrackView and captionsView.
        this.rsAwayMinus = subtitleButton;
        this.rsAwayPlus1 = subtitleView;
        this.rsAwayPlus2 = trackLabelView;
        this.rsAwayPlus3 = videoTrackView;
        this.rsAwayScoreText = captionsView;
        this.rsHomeMinus = ccButton;
        this.rsHomePlus1 = chapterView;
        this.rsHomePlus2 = chapterLabelView;
        this.rsHomePlus3 = sourceView;
        this.rsHomeScoreText = qualityView;
        this.rsPeriodMinus = routeButton;
        this.rsPeriodPlus = deviceButton;
        this.rsPeriodText = deviceView;
        // The three containers arrive in lookup order as bottomRow, topRow and sideRow, and become
        // runningScorePanel, scorePanel and tennisScorePanel.
        this.runningScorePanel = bottomRow;
        this.scorePanel = topRow;
        this.tennisScorePanel = sideRow;
        this.tennisSetMinusButton = overflowButton;
        this.tennisSetPlusButton = lockButton;
        this.tennisSetText = statusView;
        this.tennisTiebreakButton = hintView;
    }

    /**
     * Finds the 61 views under the root of the score panels (the view the include's id names),
     * failing on a missing one the way generated view bindings do.
     */
    public static PlayerControlsBinding bind(View scorePanels) {
        // Java evaluates these arguments left to right, so lookups run in field order. The first
        // absent id throws and every later id is never searched. Each requireView call has its T
        // inferred from the constructor parameter at that position. A found view of a different
        // class therefore fails here with a ClassCastException rather than inside requireView.
        return new PlayerControlsBinding(
                requireView(scorePanels, R.id.awayDecrementButton),
                requireView(scorePanels, R.id.awayGamesMinusButton),
                requireView(scorePanels, R.id.awayGamesPlusButton),
                requireView(scorePanels, R.id.awayGamesText),
                requireView(scorePanels, R.id.awayIncrementButton),
                requireView(scorePanels, R.id.awayPointMinusButton),
                requireView(scorePanels, R.id.awayPointPlusButton),
                requireView(scorePanels, R.id.awayPointText),
                requireView(scorePanels, R.id.awayScoreText),
                requireView(scorePanels, R.id.baseballScorePanel),
                requireView(scorePanels, R.id.bbAwayRunsMinusButton),
                requireView(scorePanels, R.id.bbAwayRunsPlusButton),
                requireView(scorePanels, R.id.bbAwayRunsText),
                requireView(scorePanels, R.id.bbBallsMinusButton),
                requireView(scorePanels, R.id.bbBallsPlusButton),
                requireView(scorePanels, R.id.bbBallsText),
                requireView(scorePanels, R.id.bbHalfButton),
                requireView(scorePanels, R.id.bbHomeRunsMinusButton),
                requireView(scorePanels, R.id.bbHomeRunsPlusButton),
                requireView(scorePanels, R.id.bbHomeRunsText),
                requireView(scorePanels, R.id.bbInningMinusButton),
                requireView(scorePanels, R.id.bbInningPlusButton),
                requireView(scorePanels, R.id.bbInningText),
                requireView(scorePanels, R.id.bbOutsMinusButton),
                requireView(scorePanels, R.id.bbOutsPlusButton),
                requireView(scorePanels, R.id.bbOutsText),
                requireView(scorePanels, R.id.bbStrikesMinusButton),
                requireView(scorePanels, R.id.bbStrikesPlusButton),
                requireView(scorePanels, R.id.bbStrikesText),
                requireView(scorePanels, R.id.currentSetDecrementButton),
                requireView(scorePanels, R.id.currentSetIncrementButton),
                requireView(scorePanels, R.id.currentSetText),
                requireView(scorePanels, R.id.homeDecrementButton),
                requireView(scorePanels, R.id.homeGamesMinusButton),
                requireView(scorePanels, R.id.homeGamesPlusButton),
                requireView(scorePanels, R.id.homeGamesText),
                requireView(scorePanels, R.id.homeIncrementButton),
                requireView(scorePanels, R.id.homePointMinusButton),
                requireView(scorePanels, R.id.homePointPlusButton),
                requireView(scorePanels, R.id.homePointText),
                requireView(scorePanels, R.id.homeScoreText),
                requireView(scorePanels, R.id.rsAwayMinus),
                requireView(scorePanels, R.id.rsAwayPlus1),
                requireView(scorePanels, R.id.rsAwayPlus2),
                requireView(scorePanels, R.id.rsAwayPlus3),
                requireView(scorePanels, R.id.rsAwayScoreText),
                requireView(scorePanels, R.id.rsHomeMinus),
                requireView(scorePanels, R.id.rsHomePlus1),
                requireView(scorePanels, R.id.rsHomePlus2),
                requireView(scorePanels, R.id.rsHomePlus3),
                requireView(scorePanels, R.id.rsHomeScoreText),
                requireView(scorePanels, R.id.rsPeriodMinus),
                requireView(scorePanels, R.id.rsPeriodPlus),
                requireView(scorePanels, R.id.rsPeriodText),
                requireView(scorePanels, R.id.runningScorePanel),
                requireView(scorePanels, R.id.scorePanel),
                requireView(scorePanels, R.id.tennisScorePanel),
                requireView(scorePanels, R.id.tennisSetMinusButton),
                requireView(scorePanels, R.id.tennisSetPlusButton),
                requireView(scorePanels, R.id.tennisSetText),
                requireView(scorePanels, R.id.tennisTiebreakButton));
    }

    /**
     * The cast to T is erased at run time, so this method returns whatever view matched the id. A
     * type mismatch only shows where bind passes the value to the constructor.
     */
    private static <T extends View> T requireView(View parent, int id) {
        // The search from parent is done by AppUtils.findViewInChildren. Only its null result is
        // treated as failure here.
        T view = (T) AppUtils.findViewInChildren(parent, id);
        if (view == null) {
            // getResourceName yields the full resource name in the form package:id/entry. An
            // absent tennisSetText, for example, gives a message ending in id/tennisSetText, which
            // names the id the layout lacks.
            throw new NullPointerException("Missing required view with ID: ".concat(parent.getResources().getResourceName(id)));
        }
        // Only a non-null view reaches this return, so every field of a binding built by bind is
        // non-null.
        return view;
    }
}
