/*
 * Mutable baseball scoreboard holding runs for each side, the inning, the half-inning flag and the
 * ball, strike and out counts, starting at inning 1 with isTop true and all counts at zero, and
 * serialized to a Gson JsonObject.
 */
package app.sports;

import com.google.gson.JsonObject;

public final class BaseballState {
    public int homeRuns = 0;
    public int awayRuns = 0;
    public int inning = 1;
    public boolean isTop = true;
    public int balls = 0;
    public int strikes = 0;
    public int outs = 0;

    public final JsonObject toJson() {
        JsonObject json = new JsonObject();
        // The away value is written before the home value, and the keys keep this insertion order
        // in the output.
        json.addProperty("awayRuns", awayRuns);
        json.addProperty("homeRuns", homeRuns);
        json.addProperty("inning", inning);
        json.addProperty("isTop", isTop);
        json.addProperty("balls", balls);
        json.addProperty("strikes", strikes);
        json.addProperty("outs", outs);
        return json;
    }
}
