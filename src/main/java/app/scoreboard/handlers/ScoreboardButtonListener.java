/*
 * Routes clicks on sport-specific score controls to a ScoreboardActivity, with id choosing the
 * action. Most ids forward a fixed delta to an activity method; ids 0 to 7 pass 1, 2, 3 or -1 to
 * applyScoreDelta, with true for the first four and false for the next four. The period and
 * baseball branches edit state objects on the activity directly and clamp the new value.
 * Afterwards they call the activity: refreshScoreboardDisplay and persistLiveScore for the period,
 * and adjustTeamScore(0, null) for baseball counts. Any id outside 0 to 27 takes the default and
 * calls adjustPeriod(-1).
 */
package app.scoreboard.handlers;

import android.view.View;

import app.sports.BaseballState;
import app.sports.PeriodScore;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import kotlin.ranges.RangesKt;

public final class ScoreboardButtonListener implements View.OnClickListener {
    public final int id;
    public final ScoreboardActivity activity;

    public ScoreboardButtonListener(ScoreboardActivity scoreboardActivity, int id) {
        this.id = id;
        this.activity = scoreboardActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                this.activity.applyScoreDelta(1, true);
                return;
            case 1:
                this.activity.applyScoreDelta(2, true);
                return;
            case 2:
                this.activity.applyScoreDelta(3, true);
                return;
            case 3:
                this.activity.applyScoreDelta(-1, true);
                return;
            case 4:
                this.activity.applyScoreDelta(1, false);
                return;
            case 5:
                this.activity.applyScoreDelta(2, false);
                return;
            case 6:
                this.activity.applyScoreDelta(3, false);
                return;
            case 7:
                this.activity.applyScoreDelta(-1, false);
                return;
            case 8: {
                PeriodScore periodScore = this.activity.runningScore;
                // The period stays within 1 to 20: a tap at 20 keeps 20, and case 10 keeps 1 from
                // dropping to 0.
                periodScore.period = RangesKt.coerceIn(periodScore.period + 1, 1, 20);
                this.activity.refreshScoreboardDisplay();
                // The display is refreshed before the score is persisted, and both run even when
                // clamping left the period unchanged.
                this.activity.persistLiveScore();
                return;
            }
            case 9:
                this.activity.addHomePoint(-1);
                return;
            case 10: {
                PeriodScore periodScore = this.activity.runningScore;
                periodScore.period = RangesKt.coerceIn(periodScore.period - 1, 1, 20);
                this.activity.refreshScoreboardDisplay();
                this.activity.persistLiveScore();
                return;
            }
            case 11:
                this.activity.addPoints(1, false);
                return;
            case 12:
                this.activity.addPoints(-1, false);
                return;
            case 13:
                this.activity.addPoints(1, true);
                return;
            case 14:
                this.activity.addPoints(-1, true);
                return;
            case 15:
                this.activity.addHomeGame(1);
                return;
            case 16:
                this.activity.addHomeGame(-1);
                return;
            case 17: {
                // Switching half-inning resets the count and outs
                BaseballState baseballState = this.activity.baseballState;
                // XOR with true flips isTop on each tap, alternating the half.
                baseballState.isTop ^= true;
                baseballState.balls = 0;
                baseballState.strikes = 0;
                baseballState.outs = 0;
                // Called with delta 0 and null once the state fields are set, as in every baseball
                // branch below.
                this.activity.adjustTeamScore(0, null);
                return;
            }
            case 18: {
                BaseballState baseballState = this.activity.baseballState;
                // Balls are held in 0 to 3, and strikes and outs in 0 to 2. For example, with
                // balls at 3 another tap leaves 3, and with outs at 2 case 23 leaves 2.
                baseballState.balls = RangesKt.coerceIn(baseballState.balls + 1, 0, 3);
                this.activity.adjustTeamScore(0, null);
                return;
            }
            case 19: {
                BaseballState baseballState = this.activity.baseballState;
                baseballState.balls = RangesKt.coerceIn(baseballState.balls - 1, 0, 3);
                this.activity.adjustTeamScore(0, null);
                return;
            }
            case 20:
                this.activity.adjustAwayPoint(1);
                return;
            case 21: {
                BaseballState baseballState = this.activity.baseballState;
                baseballState.strikes = RangesKt.coerceIn(baseballState.strikes + 1, 0, 2);
                this.activity.adjustTeamScore(0, null);
                return;
            }
            case 22: {
                BaseballState baseballState = this.activity.baseballState;
                baseballState.strikes = RangesKt.coerceIn(baseballState.strikes - 1, 0, 2);
                this.activity.adjustTeamScore(0, null);
                return;
            }
            case 23: {
                BaseballState baseballState = this.activity.baseballState;
                baseballState.outs = RangesKt.coerceIn(baseballState.outs + 1, 0, 2);
                this.activity.adjustTeamScore(0, null);
                return;
            }
            case 24: {
                BaseballState baseballState = this.activity.baseballState;
                baseballState.outs = RangesKt.coerceIn(baseballState.outs - 1, 0, 2);
                this.activity.adjustTeamScore(0, null);
                return;
            }
            case 25:
                this.activity.adjustAwayScore(1);
                return;
            case 26:
                this.activity.adjustAwayScore(-1);
                return;
            case 27:
                this.activity.adjustPeriod(1);
                return;
            default:
                this.activity.adjustPeriod(-1);
                return;
        }
    }
}
