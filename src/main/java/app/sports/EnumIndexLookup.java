/*
 * Maps a zero-based position to the GamePoint entry at that position, with a bounds check.
 */
package app.sports;

import java.util.List;

public final class EnumIndexLookup {
    // Out-of-range indices map to LOVE.
    public static GamePoint getByIndex(int index) {
        List<GamePoint> values = GamePoint.getEntries();
        // For example, index -1 or index values.size() both fail the check and return LOVE.
        return (index >= 0 && index < values.size()
                ? values.get(index)
                : GamePoint.LOVE);
    }
}
