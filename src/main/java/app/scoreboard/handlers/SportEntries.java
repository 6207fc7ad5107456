/*
 * Exposes every Sport constant as a static EnumEntries list, built once from Sport.values() in
 * declaration order.
 */
package app.scoreboard.handlers;

import app.sports.Sport;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public abstract class SportEntries {
    public static final EnumEntries<Sport> entries = EnumEntriesKt.enumEntries(Sport.values());
}
