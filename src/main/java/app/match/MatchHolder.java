/*
 * Pairs a match's fixed configuration with a mutable stats field that starts out null.
 */
package app.match;

import s3.b_2;

public final class MatchHolder {
    public final MatchConfig config;
    public b_2 stats;
    public MatchHolder(MatchConfig config) {
        this.config = config;
    }
}
