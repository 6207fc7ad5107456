/*
 * Holds one game's metadata as an immutable value, with equality, hashing and a readable string
 * form built over the six stored fields. GameStorage.listGames fills it through Gson from each
 * folder's game.json. When that file is missing or cannot be read, listGames builds one directly
 * with placeholder team names. The picker listeners read the team names for the editor intent and
 * the delete prompts, and listGames sorts games newest first by startedAtMs.
 */
package app.editor;

import java.util.Objects;

/**
 * Per-game metadata read from {@code game.json} inside each game directory
 * (schema version 1).
 */
public final class GameMeta {
    public final String gameId;

    public final String homeTeam;
    public final String awayTeam;
    public final String startedAtUtc;
    public final long startedAtMs;

    /** Optional sport label; may be null. */
    public final String sport;

    /** Bit 64 of {@code defaultsMask} means {@code sport} was left out and defaults to null. */
    public GameMeta(String gameId, String homeTeam, String awayTeam, String startedAtUtc, long startedAtMs, String sport, int defaultsMask) {
        this.gameId = gameId;
        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;
        this.startedAtUtc = startedAtUtc;
        this.startedAtMs = startedAtMs;
        // With bit 64 of the mask set, the sport argument is ignored; the fallback in GameStorage
        // passes 65, which includes bit 64, so its sport is null whatever it passes.
        this.sport = (defaultsMask & 64) != 0 ? null : sport;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof GameMeta)) {
            return false;
        }

        GameMeta that = (GameMeta) other;
        // gameId and sport are compared with Objects.equals, so either may be null on both sides;
        // the other three strings are dereferenced on this object and must be non-null here.
        return Objects.equals(this.gameId, that.gameId)
                && this.homeTeam.equals(that.homeTeam)
                && this.awayTeam.equals(that.awayTeam)
                && this.startedAtUtc.equals(that.startedAtUtc)
                && this.startedAtMs == that.startedAtMs
                && Objects.equals(this.sport, that.sport);
    }

    @Override
    public final int hashCode() {
        // The fixed schema version 1 seeds the hash.
        int hashCode = 1;
        // Each field is folded in as hash * 31 + fieldHash, starting from 1; only sport has a null
        // guard.
        int iHashCode = (hashCode * 31) + gameId.hashCode();
        iHashCode = (iHashCode * 31) + homeTeam.hashCode();
        iHashCode = (iHashCode * 31) + awayTeam.hashCode();
        iHashCode = (iHashCode * 31) + startedAtUtc.hashCode();
        iHashCode = (iHashCode * 31) + Long.hashCode(startedAtMs);
        // The multiply for the last field is done separately so that a null sport can add 0.
        iHashCode = iHashCode * 31;

        String sport = this.sport;
        return iHashCode + (sport == null ? 0 : sport.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // The schema version is printed as the constant 1; it is not stored in any field.
        sb.append("GameMeta(schemaVersion=");
        sb.append(1);
        sb.append(", gameId=");
        sb.append(gameId);
        sb.append(", homeTeam=");
        sb.append(homeTeam);
        sb.append(", awayTeam=");
        sb.append(awayTeam);
        sb.append(", startedAtUtc=");
        sb.append(startedAtUtc);
        sb.append(", startedAtMs=");
        sb.append(startedAtMs);
        sb.append(", sport=");
        sb.append(sport);
        sb.append(')');
        return sb.toString();
    }
}
