/*
 * Keeps one bearer token in a preferences file under the key device_token, choosing once at
 * construction between an encrypted file and a plain fallback file that every later read and write
 * then uses. Null and blank tokens are treated alike throughout: setToken removes the entry for
 * them and getToken maps them to null, so callers see either a non-blank token or null.
 */
package com.lorrinia.scoreboard3.data.platform;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import androidx.security.crypto.MasterKey;

import androidx.security.crypto.EncryptedSharedPreferences;

/**
 * Storage for the per-device token.
 *
 * Backed by encrypted shared preferences. If those can't be created, we fall
 * back to plain preferences rather than crash.
 */
public final class DeviceTokenStore {

    /**
     * Same string as the literal key the methods below use; they do not read this constant, so
     * editing it alone changes no stored data.
     */
    @Deprecated
    public static final String KEY_TOKEN = "device_token";

    private static final Companion Companion = new Companion(null);

    /**
     * Fixed in the constructor to either the encrypted store or the fallback file and never
     * swapped afterwards.
     */
    private final SharedPreferences prefs;

    public DeviceTokenStore(Context context) {
        SharedPreferences created;
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            // The master key uses AES-256-GCM; entry names are encrypted with AES-256-SIV, which
            // is deterministic, so the same name always maps to the same stored entry, and values
            // with AES-256-GCM.
            MasterKey.Builder masterKeyBuilder = new MasterKey.Builder(context);
            masterKeyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            created = EncryptedSharedPreferences.create(context, "playcam_secure", masterKeyBuilder.build(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Throwable e) {
            // Catching Throwable means errors as well as exceptions land here; the fallback file
            // has a different name, so a token saved while encryption worked is not found when the
            // fallback is in use.
            SharedPreferences fallback = context.getSharedPreferences("playcam_secure_fallback", 0);
            Intrinsics.checkNotNullExpressionValue(fallback, "getSharedPreferences(...)");
            created = fallback;
        }
        prefs = created;
    }

    public final String getToken() {
        String token = prefs.getString("device_token", null);
        // A stored blank string is reported as no token.
        return (token == null || StringsKt.isBlank(token)) ? null : token;
    }

    public final boolean isSignedIn() {
        String token = getToken();
        // getToken already turns blank into null, so this is in effect a null check.
        return !(token == null || StringsKt.isBlank(token));
    }

    public final void setToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        // Passing null or a blank string deletes the entry rather than storing an empty value.
        if (token == null || StringsKt.isBlank(token)) {
            editor.remove("device_token");
        } else {
            editor.putString("device_token", token);
        }
        // apply writes to disk in the background, but the in-memory map updates at once, so a
        // following getToken sees the change.
        editor.apply();
    }

    public final void clear() {
        setToken(null);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
