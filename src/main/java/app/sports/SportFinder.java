/*
 * Finds a sport from its id string by scanning the Sport entries in declaration order and
 * returning the first one whose id matches.
 */
package app.sports;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class SportFinder {
    // Falls back to volleyball when no sport has the given id.
    public static Sport fromId(String id) {
        Iterator<Sport> it = Sport.getEntries().iterator();
        Object result = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object element = it.next();
            // areEqual handles null, so a null id matches no sport and ends up returning
            // volleyball.
            if (Intrinsics.areEqual(((Sport) element).getId(), id)) {
                result = element;
                break;
            }
        }
        Sport sport = (Sport) result;
        return sport == null ? Sport.VOLLEYBALL : sport;
    }
}
