package com.lorrinia.scoreboard3.ui

import android.Manifest
import androidx.appcompat.app.AlertDialog
import app.sports.Sport
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The live scoreboard as a person reaches it: from the setup screen's "Open scoreboard" button (J23). */
object ScoreboardScreen {
    /**
     * Types the teams, picks [sport] (and [sets] where the sport plays sets) on [setup], clicks "Open scoreboard" and starts
     * the intent the setup screen sent, with camera and microphone granted as the user would.
     */
    fun open(
        setup: ActivityController<MainActivity>,
        sport: Sport = Sport.VOLLEYBALL,
        sets: Int = 3,
        home: String = "Lions",
        away: String = "Tigers",
    ): ActivityController<ScoreboardActivity> {
        val a = setup.get()
        val b = a.binding
        b.homeTeamInput.setText(home)
        b.awayTeamInput.setText(away)
        b.sportSelectButton.performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val i = Sport.entries.indexOf(sport)
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        if (sport.usesSets) (if (sets == 5) b.sets5Button else b.sets3Button).performClick()
        b.openScoreboardButton.performClick()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        return Robolectric.buildActivity(ScoreboardActivity::class.java, shadowOf(a).nextStartedActivity).setup()
    }
}
