/*
 * One callback type whose mode picks the job. Mode 0 routes a scanned barcode, mode 1 records
 * whether the ad section is expanded, and mode 2 and any other value write a picked colour as a
 * hex string into one of two form fields. Scanned text is trimmed, then tested against the
 * managed-event check, then against web and app-scheme links. Anything else is reported back with
 * a short preview. Every mode returns Unit.
 */
package app.scoreboard.handlers;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.lorrinia.scoreboard3.ui.MainActivity;

import app.ui.binding.FormBinding;
import session.LiveSession;

import java.util.Arrays;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class QrCodeResultHandler extends Lambda<Object> implements Function1<Object, Object> {


    /**
     * Fixed at construction. Values other than 0, 1 and 2 take the last branch.
     */
    public final int mode;
    public final MainActivity activity;

    public QrCodeResultHandler(MainActivity mainActivity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = mainActivity;
    }


    @Override
    public final Object invoke(Object obj) {

        switch (this.mode) {
            case 0:
                Barcode scanResult = (Barcode) obj;
                MainActivity mainActivity = this.activity;

                String rawValue = scanResult.getRawValue();

                // A null raw value and an all-whitespace value both end at the "Nothing readable"
                // toast.
                String code = rawValue != null ? StringsKt.trim((CharSequence) rawValue).toString() : null;

                if (code == null || code.length() == 0) {
                    Toast.makeText(mainActivity, "Nothing readable in that code", Toast.LENGTH_LONG).show();
                    return Unit.INSTANCE;
                }
                // A parse failure is kept as a Result.Failure value and treated as no Uri.
                Object parsed;
                try {
                    parsed = Uri.parse(code);
                } catch (Throwable exception) {
                    parsed = ResultKt.createFailure(exception);
                }
                Uri uri = (Uri) (parsed instanceof Result.Failure ? null : parsed);
                // The managed-event check runs before the scheme checks, so a link it accepts is
                // never passed to openUrl even when its scheme is http or https.
                if (uri != null && LiveSession.isManagedEventUri(uri)) {
                    mainActivity.updateManagedEventMode();
                    FormBinding binding = mainActivity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    NestedScrollView contentScroll = binding.contentScroll;
                    // Scrolls by the negative of the current offsets, which brings the form back
                    // to its top-left corner.
                    contentScroll.smoothScrollBy(0 - contentScroll.getScrollX(), 0 - contentScroll.getScrollY());
                    // Falls back to "ready" when no event name is set.
                    String str3 = LiveSession.eventName;
                    if (str3 == null) {
                        str3 = "ready";
                    }
                    Toast.makeText(mainActivity, "Managed event mode — ".concat(str3), Toast.LENGTH_LONG).show();
                    return Unit.INSTANCE;
                }
                // openUrl receives the trimmed text, not the parsed Uri.
                if (uri != null && (Intrinsics.areEqual(uri.getScheme(), "http") || Intrinsics.areEqual(uri.getScheme(), "https"))) {
                    mainActivity.openUrl(code);
                    return Unit.INSTANCE;
                } else if (uri != null && Intrinsics.areEqual(uri.getScheme(), "playcam")) {
                    // A link with the app's own scheme is passed to handleIntent as a VIEW intent,
                    // the same way a link opened from outside would arrive.
                    mainActivity.handleIntent(new Intent("android.intent.action.VIEW", uri));
                    return Unit.INSTANCE;
                } else {
                    // Only the first 40 characters of the code appear in the message.
                    Toast.makeText(mainActivity, "That code isn't a PlayCam code: ".concat(StringsKt.take(code, 40)), Toast.LENGTH_LONG).show();
                    return Unit.INSTANCE;
                }
            case 1:
                boolean booleanValue = (Boolean) obj;

                this.activity.adSectionExpanded = booleanValue;
                return Unit.INSTANCE;
            case 2:
                int colorValue = ((Number) obj).intValue();

                FormBinding binding2 = this.activity.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The 16777215 mask keeps the low 24 bits and drops alpha, so the text is always #
                // followed by six uppercase hex digits. For example, 0xFF3366CC gives "#3366CC".
                binding2.phoneField.setText(
                        String.format("#%06X", Arrays.copyOf(new Object[]{Integer.valueOf(16777215 & colorValue)}, 1))
                );
                return Unit.INSTANCE;

            default:
                int colorValue2 = ((Number) obj).intValue();

                FormBinding binding3 = this.activity.binding;
                if (binding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Same formatting as mode 2, but written into editField.
                binding3.editField.setText(
                        String.format("#%06X", Arrays.copyOf(new Object[]{Integer.valueOf(colorValue2 & 16777215)}, 1))
                );
                return Unit.INSTANCE;
        }
    }
}
