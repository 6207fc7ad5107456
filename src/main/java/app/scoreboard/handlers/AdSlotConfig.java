/*
 * Holds two nullable strings for an ad slot, an image URL and a local URI, with value semantics.
 * equals compares both fields through the null-tolerant Intrinsics.areEqual, hashCode mixes the
 * same two fields, and toString prints them in a data-class style form.
 */
package app.scoreboard.handlers;

import kotlin.jvm.internal.Intrinsics;

public final class AdSlotConfig {
    public String imageUrl;
    public String localUri;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test rejects null and other types before the cast, so the cast below
        // cannot fail.
        if (!(obj instanceof AdSlotConfig)) {
            return false;
        }
        AdSlotConfig adSlotConfig = (AdSlotConfig) obj;
        if (!Intrinsics.areEqual(this.imageUrl, adSlotConfig.imageUrl)) {
            return false;
        }
        return Intrinsics.areEqual(this.localUri, adSlotConfig.localUri);
    }

    @Override
    public final int hashCode() {
        // The hash is localUri plus 31 times imageUrl, built from the same two fields equals
        // compares; a null field counts as 0.
        return (this.localUri == null ? 0 : this.localUri.hashCode()) + (this.imageUrl == null ? 0 : this.imageUrl.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("AdSlotConfig(imageUrl=");
        builder.append(this.imageUrl);
        builder.append(", localUri=");
        builder.append(this.localUri);
        builder.append(')');
        return builder.toString();
    }
}
