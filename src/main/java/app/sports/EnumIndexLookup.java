package app.sports;

public final class EnumIndexLookup {
    // Out-of-range indices map to LOVE.
    public static TennisPoint getByIndex(int index) {
        y7.a_2 values = TennisPoint.getEntries();
        // The bounds check catches negative indices as well as ones past the end.
        return (TennisPoint) (index >= 0 && index < ((t7.d_2) values).b()
                ? ((y7.b_2) values).get(index)
                : TennisPoint.LOVE);
    }
}
