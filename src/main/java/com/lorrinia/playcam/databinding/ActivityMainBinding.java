/*
 * Binds the setup screen's layout. Every view becomes a final field, found by id from the
 * NestedScrollView root in one private constructor. The constructor also passes a few of those
 * views up to FormBinding and fills its remaining slots with null, so code typed against
 * FormBinding can read this screen. After super returns, the home and away name fields and
 * FormBinding's sportView are pointed at views already found here. inflate and bind are the entry
 * points, and both end in that constructor.
 */
package com.lorrinia.playcam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorrinia.playcam.R;

import app.ui.binding.FormBinding;

/**
 * View binding of layout/activity_main.xml (the setup screen): one field per view id. The
 * handlers written against the other version's FormBinding read the same views under its names:
 * contentScroll (root), codeLabel/passwordLabel (team names), phoneField/editField (team colours),
 * thirdButton (sign out), titleView (account status), sportView (sport button); likewise
 * homeTeamNameInput/awayTeamNameInput here.
 */
public final class ActivityMainBinding extends FormBinding {
    private final NestedScrollView rootView;
    public final TextInputEditText homeTeamNameInput;
    public final TextInputEditText awayTeamNameInput;
    public final TextView appTitle;
    public final TextView managedEventBanner;
    public final MaterialButton managedEventExitButton;
    public final TextInputEditText homeTeamInput;
    public final EditText homeColorInput;
    public final View homeColorSwatch;
    public final TextView homeTeamPreview;
    public final TextInputEditText awayTeamInput;
    public final EditText awayColorInput;
    public final View awayColorSwatch;
    public final TextView awayTeamPreview;
    public final MaterialButton sportSelectButton;
    public final TextView matchSetsLabel;
    public final MaterialButtonToggleGroup matchSetsToggleGroup;
    public final MaterialButton sets3Button;
    public final MaterialButton sets5Button;
    public final LinearLayout broadcastDetailsHeader;
    public final ImageView broadcastDetailsChevron;
    public final LinearLayout broadcastDetailsBody;
    public final TextInputEditText liveTitleInput;
    public final TextInputEditText liveDescriptionInput;
    public final LinearLayout adOverlaysHeader;
    public final ImageView adOverlaysChevron;
    public final LinearLayout adOverlaysBody;
    public final ImageView setupBannerAd;
    public final MaterialButtonToggleGroup adSlotToggleGroup;
    public final MaterialButton adSlot1Button;
    public final MaterialButton adSlot2Button;
    public final MaterialButton adSlot3Button;
    public final TextInputLayout adImageUrlInputLayout;
    public final TextInputEditText adImageUrlInput;
    public final TextView adLocalImageText;
    public final LinearLayout adPickerActionsRow;
    public final MaterialButton selectAdImageButton;
    public final MaterialButton clearAdImageButton;
    public final TextView adLockHint;
    public final TextView playcamAccountLabel;
    public final TextView accountStatusText;
    public final TextView accountTrialBanner;
    public final MaterialButton accountConnectButton;
    public final MaterialButton accountSignOutButton;
    public final MaterialButton accountDeleteButton;
    public final MaterialButton pastGamesButton;
    public final TextView channelsLabel;
    public final LinearLayout channelsContainer;
    public final MaterialButton openScoreboardButton;
    public final MaterialButton reviewGameButton;

    /**
     * Private, so bind is the only caller, and the root is always the NestedScrollView it cast.
     */
    private ActivityMainBinding(NestedScrollView rootView) {
        // Arguments to super may use the parameter but not this, so these views are looked up
        // again here rather than taken from the fields below. findViewById returns the same view
        // object for the same id, so each FormBinding slot and its matching field here hold one
        // view. Each view's position in this argument list decides which FormBinding slot it
        // fills, and the null slots receive no view.
        super(rootView, null, null, rootView.findViewById(R.id.accountSignOutButton),
                rootView.findViewById(R.id.accountStatusText), null, null, null, null, null, null, null, null, null, null,
                null, null, rootView.findViewById(R.id.awayColorInput), null, null,
                rootView.findViewById(R.id.awayTeamInput), null, null, null, null, null, null,
                rootView.findViewById(R.id.homeColorInput), null, null, rootView.findViewById(R.id.homeTeamInput),
                null, null, null, null, null, null, null, null, null, null, null, null, null);
        // Kept private and read through getRoot, which returns the narrower NestedScrollView type.
        this.rootView = rootView;
        this.appTitle = rootView.findViewById(R.id.appTitle);
        this.managedEventBanner = rootView.findViewById(R.id.managedEventBanner);
        this.managedEventExitButton = rootView.findViewById(R.id.managedEventExitButton);
        // The two name fields at the end of the constructor read homeTeamInput and awayTeamInput,
        // so these assignments must stay above them. Java rejects reading a blank final field
        // before it is assigned.
        this.homeTeamInput = rootView.findViewById(R.id.homeTeamInput);
        this.homeColorInput = rootView.findViewById(R.id.homeColorInput);
        this.homeColorSwatch = rootView.findViewById(R.id.homeColorSwatch);
        this.homeTeamPreview = rootView.findViewById(R.id.homeTeamPreview);
        this.awayTeamInput = rootView.findViewById(R.id.awayTeamInput);
        this.awayColorInput = rootView.findViewById(R.id.awayColorInput);
        this.awayColorSwatch = rootView.findViewById(R.id.awayColorSwatch);
        this.awayTeamPreview = rootView.findViewById(R.id.awayTeamPreview);
        this.sportSelectButton = rootView.findViewById(R.id.sportSelectButton);
        this.matchSetsLabel = rootView.findViewById(R.id.matchSetsLabel);
        this.matchSetsToggleGroup = rootView.findViewById(R.id.matchSetsToggleGroup);
        this.sets3Button = rootView.findViewById(R.id.sets3Button);
        this.sets5Button = rootView.findViewById(R.id.sets5Button);
        this.broadcastDetailsHeader = rootView.findViewById(R.id.broadcastDetailsHeader);
        this.broadcastDetailsChevron = rootView.findViewById(R.id.broadcastDetailsChevron);
        this.broadcastDetailsBody = rootView.findViewById(R.id.broadcastDetailsBody);
        this.liveTitleInput = rootView.findViewById(R.id.liveTitleInput);
        this.liveDescriptionInput = rootView.findViewById(R.id.liveDescriptionInput);
        this.adOverlaysHeader = rootView.findViewById(R.id.adOverlaysHeader);
        this.adOverlaysChevron = rootView.findViewById(R.id.adOverlaysChevron);
        this.adOverlaysBody = rootView.findViewById(R.id.adOverlaysBody);
        this.setupBannerAd = rootView.findViewById(R.id.setupBannerAd);
        this.adSlotToggleGroup = rootView.findViewById(R.id.adSlotToggleGroup);
        this.adSlot1Button = rootView.findViewById(R.id.adSlot1Button);
        this.adSlot2Button = rootView.findViewById(R.id.adSlot2Button);
        this.adSlot3Button = rootView.findViewById(R.id.adSlot3Button);
        this.adImageUrlInputLayout = rootView.findViewById(R.id.adImageUrlInputLayout);
        this.adImageUrlInput = rootView.findViewById(R.id.adImageUrlInput);
        this.adLocalImageText = rootView.findViewById(R.id.adLocalImageText);
        this.adPickerActionsRow = rootView.findViewById(R.id.adPickerActionsRow);
        this.selectAdImageButton = rootView.findViewById(R.id.selectAdImageButton);
        this.clearAdImageButton = rootView.findViewById(R.id.clearAdImageButton);
        this.adLockHint = rootView.findViewById(R.id.adLockHint);
        this.playcamAccountLabel = rootView.findViewById(R.id.playcamAccountLabel);
        // accountStatusText and accountSignOutButton are the same view objects already handed to
        // super.
        this.accountStatusText = rootView.findViewById(R.id.accountStatusText);
        this.accountTrialBanner = rootView.findViewById(R.id.accountTrialBanner);
        this.accountConnectButton = rootView.findViewById(R.id.accountConnectButton);
        this.accountSignOutButton = rootView.findViewById(R.id.accountSignOutButton);
        this.accountDeleteButton = rootView.findViewById(R.id.accountDeleteButton);
        this.pastGamesButton = rootView.findViewById(R.id.pastGamesButton);
        this.channelsLabel = rootView.findViewById(R.id.channelsLabel);
        this.channelsContainer = rootView.findViewById(R.id.channelsContainer);
        this.openScoreboardButton = rootView.findViewById(R.id.openScoreboardButton);
        this.reviewGameButton = rootView.findViewById(R.id.reviewGameButton);
        // These alias the inputs found above instead of looking them up again, so text set through
        // either name appears in the one field on screen.
        this.homeTeamNameInput = homeTeamInput;
        this.awayTeamNameInput = awayTeamInput;
        // sportView belongs to FormBinding. Assigning it here, after the lookup above, replaces
        // whatever FormBinding's constructor stored, so FormBinding code reading it gets the sport
        // button.
        this.sportView = sportSelectButton;
    }

    /**
     * Returns the same NestedScrollView that bind was given.
     */
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated unattached and added to the parent only when attachToParent is set,
     * so the inflated view is always the layout's own root for bind to cast. attachToParent true
     * with a null parent fails at addView.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // A view that is not a NestedScrollView fails this cast with ClassCastException. An id
        // missing from the layout leaves its field null.
        return new ActivityMainBinding((NestedScrollView) rootView);
    }
}
