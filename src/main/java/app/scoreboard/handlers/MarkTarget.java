/*
 * An immutable value that records a clip file together with the home and away scores, set number,
 * elapsed time and bitrate taken with it, plus a freshly-cut flag. equals, hashCode and toString
 * all cover all seven fields, so two marks with the same data compare equal.
 */
package app.scoreboard.handlers;

import java.io.File;

public final class MarkTarget {

    public final File clip;
    public final boolean freshlyCut;
    public final int homeScore;
    public final int awayScore;
    public final int setNumber;
    public final long elapsedMs;
    public final int bitrateBps;


    /**
     * clip must be non-null, because equals and hashCode call methods on it.
     */
    public MarkTarget(File clip, boolean freshlyCut, int homeScore, int awayScore, int setNumber, long elapsedMs, int bitrateBps) {
        this.clip = clip;
        this.freshlyCut = freshlyCut;
        this.homeScore = homeScore;
        this.awayScore = awayScore;
        this.setNumber = setNumber;
        this.elapsedMs = elapsedMs;
        this.bitrateBps = bitrateBps;
    }

    /**
     * Two instances are equal when they are the same object, or when the other is a MarkTarget
     * whose clip is equal under File.equals and whose other six fields all match exactly.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if ((obj instanceof MarkTarget)) {

                MarkTarget markTarget = (MarkTarget) obj;
                if (this.clip.equals(markTarget.clip)) {
                    if (this.freshlyCut == markTarget.freshlyCut && this.homeScore == markTarget.homeScore && this.awayScore == markTarget.awayScore && this.setNumber == markTarget.setNumber && this.elapsedMs == markTarget.elapsedMs && this.bitrateBps == markTarget.bitrateBps) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, multiplying by 31 at each step, so equal
        // instances always hash alike. For example, with clip hash h and freshlyCut true, the
        // first step gives h*31+1.
        int hashCode = this.clip.hashCode();
        int iR = this.freshlyCut ? 1 : 0;
        return Integer.hashCode(this.bitrateBps) + ((Long.hashCode(this.elapsedMs) + ((((hashCode * 31 + iR) * 31 + Integer.hashCode(this.homeScore)) * 31 + Integer.hashCode(this.awayScore)) * 31 + Integer.hashCode(this.setNumber)) * 31) * 31);
    }

    @Override
    public final String toString() {
        return "MarkTarget(clip=" + this.clip + ", freshlyCut=" + this.freshlyCut + ", homeScore=" + this.homeScore + ", awayScore=" + this.awayScore + ", setNumber=" + this.setNumber + ", elapsedMs=" + this.elapsedMs + ", bitrateBps=" + this.bitrateBps + ')';
    }

}
