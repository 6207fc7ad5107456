package app.scoreboard.handlers;

import app.sports.Sport;

public abstract class ModeEntries {
    /**
     * Built once from Sport.values(), so the entries follow the enum's declaration order.
     */
    public static final y7.b_2 entries = j9.l_2.s(Sport.values());
}
