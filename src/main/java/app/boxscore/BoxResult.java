/*
 * Carries the outcome of one box call as a value: a success flag with either the parsed JSON reply
 * or an error message, compared, hashed and printed by all three fields.
 */
package app.boxscore;

import com.google.gson.JsonObject;

import java.util.Objects;

/** The outcome of a box call: on success, the box's reply; on failure, a reason. */
public final class BoxResult {
    public final boolean ok;
    public final JsonObject state;
    public final String error;

    public BoxResult(boolean ok, JsonObject state, String error) {
        this.ok = ok;
        this.state = state;
        this.error = error;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BoxResult)) {
            return false;
        }
        BoxResult that = (BoxResult) other;
        return ok == that.ok && Objects.equals(state, that.state) && Objects.equals(error, that.error);
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31; ok true with null state and error gives (31 + 0) ×
        // 31 + 0 = 961.
        int result = (ok ? 1 : 0) * 31;
        result = (result + Objects.hashCode(state)) * 31;
        return result + Objects.hashCode(error);
    }

    @Override
    public String toString() {
        return "Result(ok=" + ok + ", state=" + state + ", error=" + error + ')';
    }
}
