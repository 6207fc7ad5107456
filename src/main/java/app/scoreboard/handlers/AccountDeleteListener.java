/*
 * Reacts to a press on an account-deletion dialog button for MainActivity. It reads the password
 * from an optional EditText and checks it only when deleteRequested is set. It then launches a
 * DeleteAccountTask as a coroutine in the activity's lifecycle scope, so the click handler returns
 * at once.
 */
package app.scoreboard.handlers;

import android.content.DialogInterface;
import android.text.Editable;

import androidx.lifecycle.LifecycleOwnerKt;

import com.lorrinia.playcam.R;
import com.lorrinia.scoreboard3.ui.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * When deleteRequested is set, a password is sent with the request. If that password is blank,
 * a toast asks for the password and no task starts.
 */
public final class AccountDeleteListener implements DialogInterface.OnClickListener {
    public final android.widget.EditText passwordField;
    public final boolean deleteRequested;
    public final MainActivity activity;

    public AccountDeleteListener(android.widget.EditText passwordField, boolean deleteRequested, MainActivity activity) {
        this.passwordField = passwordField;
        this.deleteRequested = deleteRequested;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Editable text;
        String pw;
        // A missing field and a null Editable both give an empty string, which the blank check
        // below treats as an empty password.
        if (passwordField != null && (text = passwordField.getText()) != null) {
            pw = text.toString();
        } else {
            pw = "";
        }
        // isBlank also matches whitespace, so a password of three spaces gets the same toast as an
        // empty field.
        if (deleteRequested && StringsKt.isBlank(pw)) {
            android.widget.Toast.makeText(
                    activity, R.string.account_delete_password_required, android.widget.Toast.LENGTH_SHORT).show();

            return;
        }

        // The lifecycle scope cancels the task if the activity is destroyed. When deleteRequested
        // is false the password is passed as null, even if something was typed.
        BuildersKt.launch(
                LifecycleOwnerKt.getLifecycleScope(activity),
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new DeleteAccountTask(
                        activity,
                        deleteRequested ? pw : null,
                        null));
    }
}
