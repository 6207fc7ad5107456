package app.sports;

import java.util.List;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * A side's point within a tennis game. The ordinal is the value sent to the box, so the order is
 * fixed: LOVE 0, FIFTEEN 1, THIRTY 2, FORTY 3, ADVANTAGE 4.
 */
public enum GamePoint {
    LOVE("0"),
    FIFTEEN("15"),
    THIRTY("30"),
    FORTY("40"),
    ADVANTAGE("AD");

    /** Looks a point up by its ordinal, as the box sends it. */
    public static final EnumIndexLookup Companion = new EnumIndexLookup();
    private static final EnumEntries<GamePoint> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String display;

    GamePoint(String display) {
        this.display = display;
    }

    public static List<GamePoint> getEntries() {
        return $ENTRIES;
    }

    /** The text the score panel shows for this point. */
    public final String getDisplay() {
        return this.display;
    }

    /**
     * One point won. Forty goes on to ADVANTAGE only where the sport has an advantage step;
     * otherwise, like ADVANTAGE itself, it stays until the game is added.
     */
    public final GamePoint next(boolean hasAdvantage) {
        switch (this) {
            case LOVE:
                return FIFTEEN;
            case FIFTEEN:
                return THIRTY;
            case THIRTY:
                return FORTY;
            case FORTY:
                return hasAdvantage ? ADVANTAGE : FORTY;
            default:
                return ADVANTAGE;
        }
    }

    /** One point taken back; LOVE stays LOVE. */
    public final GamePoint prev() {
        return this == LOVE ? LOVE : values()[ordinal() - 1];
    }
}
