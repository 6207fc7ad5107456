/*
 * Wraps an AccountFeatures map with two flags, whether the map was confirmed by the backend and
 * whether the in-app upgrade UI is enabled. Companion.cache resolves a map from an account
 * response and writes it, the confirmed flag, the cache version and the upgrade flag to
 * stream_prefs in one apply; Companion.load reads them back into an immutable FeatureGate. Most
 * getters pass the map's values straight through; a few derive results, such as retention,
 * download permission, replay lookback and sponsor content.
 */
package com.lorrinia.scoreboard3.data.platform;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

/**
 * Thin accessor over the account's {@link AccountFeatures}, cached in shared
 * preferences.
 */
public final class FeatureGate {

    // The whole map is one JSON blob under a single key. A cache written
    // under another version is still loaded, but treated as unconfirmed.
    private static final String PREFS = "stream_prefs";
    private static final String KEY = "features_json";
    private static final String KEY_CACHE_VERSION = "features_cache_version";
    /**
     * load compares the stored version, default 0, with this value; on any mismatch the map is
     * still used but confirmed is false, so a cache stored as 1 loads with sponsor content
     * disallowed.
     */
    private static final int CACHE_VERSION = 2;
    private static final String KEY_CONFIRMED = "features_confirmed";
    private static final String KEY_INAPP_UPGRADE_UI = "billing_inapp_upgrade_ui";

    private static final Gson gson = new Gson();

    public static final Companion Companion = new Companion(null);

    private final AccountFeatures f;
    /**
     * True only when the cached map came from the backend and carries the current cache version.
     */
    private final boolean confirmed;
    private final boolean inAppUpgradeUi;

    public FeatureGate(AccountFeatures f, boolean confirmed, boolean inAppUpgradeUi) {
        this.f = f;
        this.confirmed = confirmed;
        this.inAppUpgradeUi = inAppUpgradeUi;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * The account's feature map as sent by the backend. Without one, a
         * non-free plan gets an unlocked map for that plan; anything else gets
         * the locked default map.
         */
        public final AccountFeatures resolve(AccountResponse account) {
            if (account != null) {
                AccountFeatures af = account.getFeatures();
                // A map sent by the backend wins regardless of the plan name.
                if (af != null) return af;
            }
            String plan = account != null ? account.getPlan() : null;
            // Locale.ROOT lower-casing makes "Pro" and "PRO" both "pro", and "FREE" matches "free"
            // and gets the locked default.
            String planId = plan != null ? plan.toLowerCase(Locale.ROOT) : null;
            if (planId != null && !Intrinsics.areEqual(planId, "free")) {
                return AccountFeatures.Companion.unlocked(planId);
            }
            // Reached for a null account, a missing plan, or the free plan.
            return new AccountFeatures();
        }

        /** Persist the resolved feature map; it counts as confirmed only if the backend sent one. */
        public final void cache(Context context, AccountResponse account) {
            Intrinsics.checkNotNullParameter(context, "context");
            AccountFeatures resolved = resolve(account);
            // A plan-derived unlocked map is cached but stays unconfirmed; only a backend map sets
            // this.
            boolean confirmed = account != null && account.getFeatures() != null;
            // All four entries go through one editor and one apply, so they are written together.
            context.getSharedPreferences(PREFS, 0).edit()
                    .putString(KEY, gson.toJson(resolved))
                    .putBoolean(KEY_CONFIRMED, confirmed)
                    .putInt(KEY_CACHE_VERSION, CACHE_VERSION)
                    .putBoolean(KEY_INAPP_UPGRADE_UI, account != null && account.getBilling() != null && account.getBilling().getInAppUpgradeUi())
                    .apply();
        }

        public final FeatureGate load(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
            String json = prefs.getString(KEY, null);
            AccountFeatures f;
            if (json != null) {
                boolean parsed;
                try {
                    f = FeatureGate.gson.fromJson(json, AccountFeatures.class);
                    parsed = true;
                } catch (Throwable t) {
                    f = null;
                    parsed = false;
                }
                if (parsed) {
                    if (f == null) {
                        // Gson yields null for a JSON literal null, which is replaced by the
                        // default map here.
                        f = resolve(null);
                    }
                    // Both the version match and the stored flag are needed; either one alone
                    // gives false.
                    boolean confirmed = prefs.getInt(KEY_CACHE_VERSION, 0) == CACHE_VERSION && prefs.getBoolean(KEY_CONFIRMED, false);
                    boolean inAppUpgradeUi = prefs.getBoolean(KEY_INAPP_UPGRADE_UI, false);
                    return new FeatureGate(f, confirmed, inAppUpgradeUi);
                }
            }
            // No cached JSON or an unparseable one gives the locked default map, while the two
            // flags are still read from preferences as above.
            f = resolve(null);
            boolean confirmed2 = prefs.getInt(KEY_CACHE_VERSION, 0) == CACHE_VERSION && prefs.getBoolean(KEY_CONFIRMED, false);
            boolean inAppUpgradeUi2 = prefs.getBoolean(KEY_INAPP_UPGRADE_UI, false);
            return new FeatureGate(f, confirmed2, inAppUpgradeUi2);
        }
    }

    /** Same as {@code Companion.load}, for Kotlin callers. */
    public static FeatureGate load(Context context) {
        return Companion.load(context);
    }

    /** Same as {@code Companion.cache}, for Kotlin callers. */
    public static void cache(Context context, AccountResponse account) {
        Companion.cache(context, account);
    }

    public final String getAllowedDestinations() {
        return this.f.getAllowedDestinations();
    }

    public final boolean getSaveReplaysLocally() {
        return this.f.getSaveReplaysLocally();
    }

    public final boolean getSaveFullRecordingToGallery() {
        return this.f.getSaveFullRecordingToGallery();
    }

    public final boolean getSimulcast() {
        return this.f.getSimulcast();
    }

    public final boolean getCompanionRemote() {
        return this.f.getCompanionRemote();
    }

    public final boolean getGameDataAccess() {
        return this.f.getGameDataAccess();
    }

    public final boolean getWipeClipsOnNewStream() {
        return this.f.getWipeClipsOnNewStream();
    }

    /** No retention applies when clips are wiped on every new stream. */
    public final Integer getEditorRetentionHours() {
        // Wiping clips on every new stream overrides any retention hours the map holds.
        return this.f.getWipeClipsOnNewStream() ? null : this.f.getEditorRetentionHours();
    }

    public final Integer getEditorKeeperSlots() {
        return this.f.getEditorKeeperSlots();
    }

    public final Integer getExportsPerMonth() {
        return this.f.getExportsPerMonth();
    }

    public final int getMaxVideoAdSeconds() {
        return this.f.getMaxVideoAdSeconds();
    }

    public final int getVideoAdSlots() {
        return this.f.getVideoAdSlots();
    }

    public final boolean getInAppUpgradeUi() {
        return this.inAppUpgradeUi;
    }

    public final Integer getMaxBitrateKbps() {
        return this.f.getMaxBitrateKbps();
    }

    public final Integer getMaxChannels() {
        return this.f.getMaxChannels();
    }

    public final Integer getStreamHoursPerMonth() {
        return this.f.getStreamHoursPerMonth();
    }

    public final boolean isAdFree() {
        return this.f.getAdFree();
    }

    public final boolean isConfirmed() {
        return this.confirmed;
    }

    public final boolean getCanCustomizeAds() {
        // Zero or negative slot counts disable ad customization.
        return this.f.getAdSlots() > 0;
    }

    /** Without a download window, downloads are allowed. */
    public final boolean getCanDownload() {
        Integer it = this.f.getDownloadWindowHours();
        // A null window allows downloads; 0 hours gives false and 24 gives true.
        return it != null ? it.intValue() > 0 : true;
    }

    /** Sponsor content may only air when the feature map is confirmed and the plan isn't ad-free. */
    public final boolean canAirSponsorContent() {
        // An unconfirmed map blocks sponsor content even on a plan that is not ad-free, e.g.
        // confirmed false with adFree false gives false.
        return this.confirmed && !isAdFree();
    }

    public final boolean canShowSponsorBug() {
        // Follows the same rule as sponsor content, with no separate check.
        return canAirSponsorContent();
    }

    public final int getAdSlots() {
        return this.f.getAdSlots();
    }

    public final boolean getCanExportClips() {
        return this.f.getExportClips();
    }

    public final boolean getCanTrimClips() {
        return this.f.getTrimClips();
    }

    public final boolean getCanArrangeClips() {
        return this.f.getArrangeClips();
    }

    /** Never less than one second. */
    public final int getMaxReplayLookbackSeconds() {
        // A stored 0 or negative value becomes 1; 30 stays 30.
        return Math.max(1, this.f.getMaxReplayLookbackSeconds());
    }

    public final Integer getMaxFps() {
        return this.f.getMaxFps();
    }

    public final Integer getMaxResolution() {
        return this.f.getMaxResolution();
    }

    public final Integer getDownloadWindowHours() {
        return this.f.getDownloadWindowHours();
    }

    public final String getHouseAdImageUrl() {
        return this.f.getHouseAdImageUrl();
    }

    // Default-argument constructor: mask bits 2 and 4 default the flags to false.
    public FeatureGate(AccountFeatures accountFeatures, boolean z, boolean z2, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // With i = 6 both flags become false whatever z and z2 hold; with i = 0 both pass through
        // unchanged.
        this(accountFeatures, (i & 2) != 0 ? false : z, (i & 4) != 0 ? false : z2);
    }
}
