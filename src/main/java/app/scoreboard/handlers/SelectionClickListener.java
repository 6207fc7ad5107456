/*
 * Handles a click on one of a group of selection buttons in ScoreboardActivity. It stores this
 * button's index as the activity's lookbackSeconds, then lets highlightSelectedButtons redraw the
 * group from the shared indices array and items list.
 */
package app.scoreboard.handlers;

import android.view.View;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import java.util.ArrayList;

public final class SelectionClickListener implements View.OnClickListener {
    public final ScoreboardActivity activity;
    public final int index;
    public final int[] indices;
    public final ArrayList items;

    public SelectionClickListener(ScoreboardActivity scoreboardActivity, int i,int[] arr,ArrayList arr2) {
        this.activity = scoreboardActivity;
        this.index = i;
        this.indices = arr;
        this.items = arr2;
    }

    public final void onClick(View view) {
        this.activity.lookbackSeconds = this.index;
        ScoreboardActivity.highlightSelectedButtons(indices,this.activity, items);
    }
}
