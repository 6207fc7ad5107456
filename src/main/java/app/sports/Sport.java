/*
 * Lists the supported sports, each with a stable string id and a display label, and derives
 * per-sport rules from the constant: how a period number is labelled, whether scoring runs
 * continuously, whether play uses sets, whether tennis-style advantage applies, and whether clip
 * discard is offered. Lookup by id goes through SportFinder, which scans getEntries and falls back
 * to volleyball when no id matches.
 */
package app.sports;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Sport {
    VOLLEYBALL("volleyball", "Volleyball"),
    BEACH_TENNIS("beach_tennis", "Beach Tennis"),
    TENNIS("tennis", "Tennis"),
    BASEBALL("baseball", "Baseball / Softball"),
    BASKETBALL("basketball", "Basketball"),
    SOCCER("soccer", "Soccer");

    public static final EnumEntries<Sport> getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String periodLabel(int period) {
        String result;
        switch (this) {
            case BASKETBALL:
                // In basketball, periods 1 to 4 are quarters and period 5 is the first overtime.
                // Later periods get a number, so period 6 gives "OT2" (6 - 4).
                if (period <= 4) {
                    result = "Q" + period;
                } else if (period == 5) {
                    result = "OT";
                } else {
                    result = "OT" + (period - 4);
                }
                break;
            case SOCCER:
                // In soccer, any period other than 1 or 2, including 0 or a negative value, is
                // shown as extra time.
                switch (period) {
                    case 1:
                        result = "1st";
                        break;
                    case 2:
                        result = "2nd";
                        break;
                    default:
                        result = "ET";
                }
                break;
            default:
                // The remaining sports use a generic prefix, so period 3 gives "P3".
                result = "P" + period;
        }

        return result;
    }

    public final boolean isRunningScore() {
        boolean result;
        if (this != BASKETBALL && this != SOCCER) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    public final boolean getUsesSets() {
        boolean result;
        // Tennis, beach tennis and volleyball are the only set-based sports. Every other sport
        // gets false here.
        if (this != VOLLEYBALL && this != BEACH_TENNIS && this != TENNIS) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    public final boolean getHasAdvantage() {
        boolean result;
        if (this == TENNIS) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public final boolean getOffersClipDiscard() {
        boolean result;
        if (this != BASEBALL && this != BASKETBALL) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * SportFinder.fromId is static, so callers reach it through the class rather than through this
     * instance.
     */
    public static final SportFinder Companion = new SportFinder();

    // For Kotlin callers, which reach static members through the enum itself.
    public static Sport fromId(String id) {
        return SportFinder.fromId(id);
    }

    private final String id;
    private final String label;
    /**
     * Built once from values(), so getEntries and SportFinder see the sports in declaration order.
     */
    private static final EnumEntries<Sport> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private Sport(String id, String label) {
        this.id = id;
        this.label = label;
    }

}
