/*
 * Holds the game picker layout's views as final fields, so the activity reads them without its own
 * lookups. inflate inflates the layout unattached and adds it to the parent only when asked. bind
 * then casts the root to LinearLayout and finds the six child views by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrinia.playcam.R;

/**
 * Views of layout/activity_game_picker.
 */
public final class GamePickerBinding {
    public final LinearLayout root;
    public final Button selectButton;
    public final LinearLayout selectionBar;
    public final CheckBox selectAll;
    public final Button deleteSelectedButton;
    public final TextView emptyState;
    public final LinearLayout gameList;

    public GamePickerBinding(LinearLayout root, Button selectButton, LinearLayout selectionBar, CheckBox selectAll, Button deleteSelectedButton, TextView emptyState, LinearLayout gameList) {
        this.root = root;
        this.selectButton = selectButton;
        this.selectionBar = selectionBar;
        this.selectAll = selectAll;
        this.deleteSelectedButton = deleteSelectedButton;
        this.emptyState = emptyState;
        this.gameList = gameList;
    }

    public static GamePickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GamePickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToParent false, so the returned view is the layout's
        // own root, which bind casts. Passing true to this method needs a non-null parent, because
        // addView is then called on it.
        View root = inflater.inflate(R.layout.activity_game_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GamePickerBinding bind(View root) {
        // The cast assumes the layout's root is a LinearLayout. An id that findViewById cannot
        // find gives null, and the constructor stores that null unchanged.
        return new GamePickerBinding((LinearLayout) root,
                root.findViewById(R.id.selectButton),
                root.findViewById(R.id.selectionBar),
                root.findViewById(R.id.selectAll),
                root.findViewById(R.id.deleteSelectedButton),
                root.findViewById(R.id.emptyState),
                root.findViewById(R.id.gameList));
    }
}
