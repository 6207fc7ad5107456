/*
 * Identifies a media period by its uid plus ad-position fields, as an immutable value with
 * field-wise equality. The shorter constructors fill the ad indices with -1, which isAd reads as
 * not an ad. withPeriodUid derives a copy that differs only in uid.
 */
package app.media;

public final class MediaPeriodId {
    public final int adGroupIndex;
    public final int adIndexInAdGroup;
    public final long contentPositionUs;
    public final int nextAdGroupIndex;
    public final Object periodUid;

    public MediaPeriodId(Object periodUid) {
        this(-1L, periodUid);
    }

    /**
     * Returns the same instance when the uid is already equal, so identity is kept and nothing is
     * allocated; every other field is carried over unchanged.
     */
    public final MediaPeriodId withPeriodUid(Object newPeriodUid) {
        return this.periodUid.equals(newPeriodUid) ? this : new MediaPeriodId(newPeriodUid, this.adGroupIndex, this.adIndexInAdGroup, this.contentPositionUs, this.nextAdGroupIndex);
    }

    public final boolean isAd() {
        return this.adGroupIndex != -1;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaPeriodId)) {
            return false;
        }
        MediaPeriodId mediaPeriodId = (MediaPeriodId) obj;
        // periodUid must be non-null here and in hashCode and withPeriodUid, since its methods are
        // called on it directly.
        return this.periodUid.equals(mediaPeriodId.periodUid) && this.adGroupIndex == mediaPeriodId.adGroupIndex && this.adIndexInAdGroup == mediaPeriodId.adIndexInAdGroup && this.contentPositionUs == mediaPeriodId.contentPositionUs && this.nextAdGroupIndex == mediaPeriodId.nextAdGroupIndex;
    }

    public final int hashCode() {
        // The seed 527 is 17 times 31. contentPositionUs is cast to int, so only its low 32 bits
        // feed the hash: 0 and 4294967296 hash alike yet still compare unequal.
        return ((((((((this.periodUid.hashCode() + 527) * 31) + this.adGroupIndex) * 31) + this.adIndexInAdGroup) * 31) + ((int) this.contentPositionUs)) * 31) + this.nextAdGroupIndex;
    }

    public MediaPeriodId(long contentPositionUs, Object uid) {
        this(uid, -1, -1, contentPositionUs, -1);
    }

    public MediaPeriodId(int nextAdGroupIndex, long contentPositionUs, Object uid) {
        this(uid, -1, -1, contentPositionUs, nextAdGroupIndex);
    }

    public MediaPeriodId(Object uid, int adGroupIndex, int adIndexInAdGroup, long contentPositionUs, int nextAdGroupIndex) {
        this.periodUid = uid;
        this.adGroupIndex = adGroupIndex;
        this.adIndexInAdGroup = adIndexInAdGroup;
        this.contentPositionUs = contentPositionUs;
        this.nextAdGroupIndex = nextAdGroupIndex;
    }
}
