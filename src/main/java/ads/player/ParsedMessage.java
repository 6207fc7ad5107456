/*
 * Immutable value holder for an action message, with equality, hashing and text form covering all
 * four fields.
 */
package ads.player;

import com.google.gson.JsonObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * A parsed action message.
 *
 * @property action       the action name.
 * @property seq          optional sequence number.
 * @property controllerId the controller id.
 * @property payload      the message payload.
 */
public final class ParsedMessage {
    public final String action;
    public final Long seq;
    public final String controllerId;
    public final JsonObject payload;

    public ParsedMessage(String action, Long seq, String controllerId, JsonObject payload) {
        this.action = action;
        this.seq = seq;
        this.controllerId = controllerId;
        this.payload = payload;
    }

    /**
     * Two messages are equal when all four fields match, compared null-safely, so a null seq
     * equals only another null seq.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParsedMessage)) {
            return false;
        }
        ParsedMessage that = (ParsedMessage) other;
        if (!Intrinsics.areEqual(this.action, that.action)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.seq, that.seq)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.controllerId, that.controllerId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.payload, that.payload)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds fields as ((action*31 + seq)*31 + controllerId)*31 + payload; a null seq
        // contributes 0, while action, controllerId and payload must be non-null here.
        int i = this.action.hashCode() * 31;
        Long l = this.seq;
        return this.payload.hashCode() + ((((i + (l == null ? 0 : l.hashCode())) * 31) + this.controllerId.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        // The text form is prefixed with Parsed rather than the class name.
        return "Parsed(action=" + this.action + ", seq=" + this.seq + ", controllerId=" + this.controllerId + ", payload=" + this.payload + ")";
    }
}
