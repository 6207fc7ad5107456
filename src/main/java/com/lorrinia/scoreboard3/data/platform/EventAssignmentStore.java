/*
 * Process-wide holder for one EventAssignment in a volatile static field, mirrored as JSON in the
 * event_camera_prefs file. restore loads it from disk at most once per process, guarded by the
 * restored flag; remember updates memory and disk together and also sets that flag, so a later
 * restore cannot overwrite a newer value. A separate sticky flag, set by markSeen and read by
 * hasEverBeenCourt, records that the device was ever an event camera and is never reset here.
 */
package com.lorrinia.scoreboard3.data.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the current {@link EventAssignment} for the lifetime of the process,
 * persisted to shared preferences. The fields are volatile.
 */
public final class EventAssignmentStore {

    public static final EventAssignmentStore INSTANCE = new EventAssignmentStore();

    private EventAssignmentStore() {}

    private static final String TAG = "EventAssignmentStore";

    private static final String PREFS = "event_camera_prefs";
    private static final String KEY_ASSIGNMENT = "assignment_json";
    private static final String KEY_EVER = "ever_event_camera";

    private static final Gson gson = new Gson();

    /**
     * Public and writable, so assigning it directly changes the in-memory value without touching
     * disk.
     */
    public static volatile EventAssignment current;
    /**
     * Once true, restore returns immediately; remember sets it too.
     */
    private static volatile boolean restored;

    public final EventAssignment getCurrent() {
        return current;
    }

    public static boolean isEventCamera() {
        EventAssignment a = current;
        // An assignment that exists but is not active does not count.
        return a != null && a.isActive();
    }

    /**
     * Whether this device is an event camera now, or has ever been marked as
     * one. Does not call {@link #restore}.
     */
    public static boolean hasEverBeenCourt(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Checks memory first and reads the sticky flag only when no active assignment is held;
        // since restore is not called, an assignment still only on disk is not seen here.
        return isEventCamera() || context.getApplicationContext()
                .getSharedPreferences(PREFS, 0)
                .getBoolean(KEY_EVER, false);
    }

    public final void markSeen(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        ctx.getApplicationContext().getSharedPreferences(PREFS, 0)
                .edit().putBoolean(KEY_EVER, true).apply();
    }

    /** Sets the current assignment and persists it; the memory copy is kept if persisting fails. */
    public final void remember(Context ctx, EventAssignment a) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        current = a;
        // Marks the store as restored so a later restore call keeps this value instead of
        // reloading older data from disk.
        restored = true;
        try {
            android.content.SharedPreferences p = ctx.getApplicationContext().getSharedPreferences(PREFS, 0);
            if (a == null) {
                // Removing the JSON on null means the next process restores nothing.
                p.edit().remove(KEY_ASSIGNMENT).apply();
            } else {
                p.edit().putString(KEY_ASSIGNMENT, gson.toJson(a)).apply();
            }
        } catch (Throwable err) {
            Log.w(TAG, "Could not persist assignment (memory copy kept)", err);
        }
    }

    /** Loads the persisted assignment, once per process. */
    public static void restore(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        if (restored) return;
        // Set before reading, so an unreadable or missing entry is not retried later in the same
        // process.
        restored = true;
        try {
            android.content.SharedPreferences p = ctx.getApplicationContext().getSharedPreferences(PREFS, 0);
            String json = p.getString(KEY_ASSIGNMENT, null);
            // No stored JSON leaves current as it is.
            if (json == null) return;
            current = gson.fromJson(json, EventAssignment.class);
            EventAssignment restoredAssignment = current;
            // Guarded because the parsed result can be null, and the log line reads the camera
            // label.
            CameraInfo camera = restoredAssignment != null ? restoredAssignment.getCamera() : null;
            Log.i(TAG, "Restored assignment from disk (camera=" + (camera != null ? camera.getLabel() : null) + ')');
        } catch (Throwable err) {
            Log.w(TAG, "Stored assignment unreadable — ignoring", err);
            // Bad data stays on disk and is skipped again by each new process until remember
            // overwrites or removes it.
            current = null;
        }
    }
}
