package app.sports;

import h8.i;

public final class SportFinder {
    // Falls back to volleyball when no sport has the given id.
    public static Sport fromId(String id) {
        t7.d_2 entries = (t7.d_2) Sport.getEntries();
        h8.a_2 it = new h8.a_2(entries);
        Object result = null;
        while (true) {
            // Scans in declaration order and stops at the first match, so with duplicate ids the
            // earlier sport wins.
            if (!it.hasNext()) {
                break;
            }
            Object element = it.next();
            if (i.a(((Sport) element).getId(), id)) {
                result = element;
                break;
            }
        }
        Sport sport = (Sport) result;
        return sport == null ? Sport.VOLLEYBALL : sport;
    }
}
