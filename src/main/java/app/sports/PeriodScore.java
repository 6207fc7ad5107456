/*
 * Home and away score for a single period, serialized to JSON under the keys homeScore, awayScore
 * and period.
 */
package app.sports;

import com.google.gson.JsonObject;

public final class PeriodScore {
    public int homeScore = 0;
    public int awayScore = 0;
    public int period;

    public PeriodScore() {
        // The int constructor ignores its argument, so only this no-argument constructor starts
        // the period at 1.
        period = 1;
    }

    // Leaves the period at zero.
    public PeriodScore(int marker) {}

    public final JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("homeScore", homeScore);
        json.addProperty("awayScore", awayScore);
        json.addProperty("period", period);
        return json;
    }
}
