package app.boxscore;

import app.sports.BaseballState;
import app.sports.GamePoint;
import app.sports.PeriodScore;
import app.sports.Sport;
import androidx.core.math.MathUtils;

import com.google.gson.JsonArray;

import java.util.Iterator;
import java.util.List;

/**
 * Everything that can move on one match's scoreboard, plus the arithmetic that
 * moves it.
 */
public final class MatchScore {

    public final Sport sport;

    /** Number of sets in the match; the set pointer stays below it. */
    public int maxSets = 3;

    /**
     * One slot per set for each side. addScore and addGame skip the update when currentSet falls
     * outside these five slots.
     */
    public final int[] firstScores = new int[5];
    public final int[] secondScores = new int[5];

    /** Index of the set that games are counted into. */
    public int currentSet = 0;

    public GamePoint firstGamePoints = GamePoint.LOVE;
    public GamePoint secondGamePoints = GamePoint.LOVE;

    /** In a tiebreak, points are counted as plain numbers instead of `GamePoint` steps. */
    public boolean tiebreak = false;
    public int firstTiebreakPoints = 0;
    public int secondTiebreakPoints = 0;

    public final BaseballState pointStats = new BaseballState();
    public final PeriodScore totalPoints = new PeriodScore();

    public MatchScore(Sport sport) {
        this.sport = sport;
    }

    /** Copies a list of numbers into a JSON array of ints. */
    public static JsonArray toJsonArray(List list) {
        JsonArray array = new JsonArray();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            array.add(Integer.valueOf(((Number) iterator.next()).intValue()));
        }
        return array;
    }

    /** Adds to one side's score in the current set, kept within 0..999. */
    public final void addScore(int delta, boolean isFirst) {
        int[] targetScores;
        if (isFirst) {
            targetScores = firstScores;
        } else {
            targetScores = secondScores;
        }
        int i = currentSet;
        int length = targetScores.length;
        // If the set index is out of range, the scores are left unchanged.
        if (i >= 0 && i < length) {
            int clamped = MathUtils.clamp(targetScores[i] + delta, 0, 999);
            targetScores[i] = clamped;
        }
    }

    /** Adds to one side's total, kept within 0..999. */
    public final void adjustTotalPoints(int delta, boolean isFirst) {
        PeriodScore period = totalPoints;
        if (isFirst) {
            period.homeScore = MathUtils.clamp(period.homeScore + delta, 0, 999);
        } else {
            period.awayScore = MathUtils.clamp(period.awayScore + delta, 0, 999);
        }
    }

    /** Walks the set pointer; the clamp keeps it inside the match's length. */
    public final void changeSet(int direction) {
        // With maxSets 3 the pointer stays in 0..2, so moving forward from set 2 stays on 2.
        currentSet = MathUtils.clamp(currentSet + direction, 0, maxSets - 1);
    }

    /**
     * One point for or against a side. In a tiebreak the plain count moves;
     * otherwise the side's `GamePoint` steps, and in beach tennis a point won
     * at forty takes the game.
     */
    public final void addPoint(int delta, boolean isFirst) {
        int gameWon;
        if (tiebreak) {
            if (isFirst) {
                // Tiebreak counts stay within 0..99 and leave the GamePoint steps untouched.
                firstTiebreakPoints = MathUtils.clamp(firstTiebreakPoints + delta, 0, 99);
                return;
            } else {
                secondTiebreakPoints = MathUtils.clamp(secondTiebreakPoints + delta, 0, 99);
                return;
            }
        }
        GamePoint current = isFirst ? firstGamePoints : secondGamePoints;
        Sport sport = this.sport;
        // In beach tennis a point won at forty takes the game directly, with no deuce step. A
        // point taken away at forty still steps back.
        if (delta > 0 && sport == Sport.BEACH_TENNIS && current == GamePoint.FORTY) {
            gameWon = 1;
        } else {
            gameWon = 0;
        }
        if (gameWon == 0) {
            if (delta > 0) {
                // Whether an advantage step exists comes from the sport.
                current = current.next(sport.getHasAdvantage());
            } else {
                current = current.prev();
            }
            if (isFirst) {
                firstGamePoints = current;
            } else {
                secondGamePoints = current;
            }
        }
        if (gameWon != 0) {
            // addGame also resets both sides to LOVE.
            addGame(1, isFirst);
        }
    }

    /** Adds to one side's games in the current set, kept within 0..99, and resets both sides' game points. */
    public final void addGame(int delta, boolean isFirst) {
        int[] targetScores;
        if (isFirst) {
            targetScores = firstScores;
        } else {
            targetScores = secondScores;
        }
        int i = currentSet;
        int length = targetScores.length;
        if (i >= 0 && i < length) {
            // Games are capped at 99, unlike addScore's 999.
            int clamped = MathUtils.clamp(targetScores[i] + delta, 0, 99);
            targetScores[i] = clamped;
        }
        // Both sides reset even when the set index is out of range or the delta is negative.
        firstGamePoints = GamePoint.LOVE;
        secondGamePoints = GamePoint.LOVE;
        firstTiebreakPoints = 0;
        secondTiebreakPoints = 0;
    }
}
