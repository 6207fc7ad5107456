/*
 * Holds direct references to the views of a form screen, so other code can reach them through
 * named fields instead of looking them up by id. The constructor is where the final fields get
 * their values. It takes 44 views and stores each one in the field of the same name, with no
 * lookup, cast or check of its own. One more field, the sport picker button, is not final and is
 * not a constructor parameter, so it stays null until some caller assigns it after construction.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Every final field is public and is bound once, in the constructor. A field that must change
 * after that, like the sport picker button below, has to be declared without final and assigned
 * from outside.
 */
public class FormBinding {
    /**
     * The field order does not follow the constructor's parameter order, so a field's place in
     * this list says nothing about where its value sits in a call to the constructor.
     */
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextInputLayout inputLayout;
    public final TextInputEditText inputText;
    public final TextView labelView;
    public final TextView hintView;
    public final MaterialButtonToggleGroup toggleGroup;
    public final MaterialButton firstButton;
    public final MaterialButton secondButton;
    public final MaterialButton thirdButton;
    public final MaterialButton submitButton;
    public final MaterialButton resetButton;
    public final TextView summaryView;
    public final ImageView iconView;
    public final LinearLayout rowLayout;
    public final NestedScrollView contentScroll;
    public final LinearLayout panelLayout;
    public final MaterialButtonToggleGroup modeToggleGroup;
    public final LinearLayout footerLayout;
    public final ImageView logoIcon;
    public final MaterialButton okButton;
    public final MaterialButton cancelButton;
    public final MaterialButton fallbackButton;
    public final ImageView statusIcon;
    public final TextView statusView;
    public final TextInputEditText passwordInput;
    public final TextView passwordLabel;
    public final ImageView passwordIcon;
    public final LinearLayout emailRow;
    public final LinearLayout passwordRow;
    public final EditText editField;
    public final View dividerView;
    public final LinearLayout phoneRow;
    public final TextView phoneLabel;
    public final MaterialButton phoneButton;
    public final EditText phoneField;
    public final View phoneDivider;
    public final TextInputEditText codeInput;
    public final TextView codeLabel;
    public final TextInputEditText nameInput;
    public final TextInputEditText addressInput;
    public final LinearLayout addressRow;
    public final TextView addressLabel;
    public final TextView cityLabel;
    /** The sport picker button; set by ActivityMainBinding. */
    public MaterialButton sportView;

    /**
     * Arguments are matched by position, and the list runs in its own order rather than field
     * order: the first argument is the scroll container, while the first field is the title. Runs
     * of parameters share a type, such as the three MaterialButton parameters after the scroll
     * view or the TextView pairs that follow. Passing two of them in swapped places still compiles
     * and puts each view in the other's field.
     */
    public FormBinding(NestedScrollView contentScroll, MaterialButton firstButton, MaterialButton secondButton, MaterialButton thirdButton, TextView titleView, TextView subtitleView, TextInputEditText inputText, TextInputLayout inputLayout, TextView hintView, TextView labelView, LinearLayout rowLayout, ImageView iconView, LinearLayout panelLayout, LinearLayout footerLayout, MaterialButtonToggleGroup toggleGroup, TextView statusView, ImageView statusIcon, EditText editField, View dividerView, TextInputEditText passwordInput, TextView passwordLabel, LinearLayout passwordRow, ImageView passwordIcon, LinearLayout emailRow, LinearLayout phoneRow, TextView phoneLabel, MaterialButton phoneButton, EditText phoneField, View phoneDivider, TextInputEditText codeInput, TextView codeLabel, TextInputEditText nameInput, TextInputEditText addressInput, LinearLayout addressRow, TextView addressLabel, TextView cityLabel, MaterialButtonToggleGroup modeToggleGroup, MaterialButton okButton, MaterialButton cancelButton, TextView summaryView, MaterialButton submitButton, MaterialButton resetButton, ImageView logoIcon, MaterialButton fallbackButton) {
        // Nothing here rejects null, so a null argument becomes a null final field for the whole
        // life of the object.
        this.contentScroll = contentScroll;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.inputText = inputText;
        this.inputLayout = inputLayout;
        this.hintView = hintView;
        this.labelView = labelView;
        this.rowLayout = rowLayout;
        this.iconView = iconView;
        this.panelLayout = panelLayout;
        this.footerLayout = footerLayout;
        this.toggleGroup = toggleGroup;
        this.statusView = statusView;
        this.statusIcon = statusIcon;
        this.editField = editField;
        this.dividerView = dividerView;
        this.passwordInput = passwordInput;
        this.passwordLabel = passwordLabel;
        this.passwordRow = passwordRow;
        this.passwordIcon = passwordIcon;
        this.emailRow = emailRow;
        this.phoneRow = phoneRow;
        this.phoneLabel = phoneLabel;
        this.phoneButton = phoneButton;
        this.phoneField = phoneField;
        this.phoneDivider = phoneDivider;
        this.codeInput = codeInput;
        this.codeLabel = codeLabel;
        this.nameInput = nameInput;
        this.addressInput = addressInput;
        this.addressRow = addressRow;
        this.addressLabel = addressLabel;
        this.cityLabel = cityLabel;
        this.modeToggleGroup = modeToggleGroup;
        this.okButton = okButton;
        this.cancelButton = cancelButton;
        this.summaryView = summaryView;
        this.submitButton = submitButton;
        this.resetButton = resetButton;
        this.logoIcon = logoIcon;
        // The sport picker button is the one field this constructor does not set, so it holds null
        // right after construction.
        this.fallbackButton = fallbackButton;
    }
}
