/*
 * Toggles a collapsible section on a header click. The body's visibility decides the new state,
 * and a short transition runs unless the system animator scale is zero.
 * MainActivity.setSectionExpanded then applies that state, and the optional callback receives the
 * new open value.
 */
package app.scoreboard.handlers

import com.lorrinia.scoreboard3.ui.MainActivity

internal class CollapsibleClickListener(
    private val body: android.view.View,
    private val activity: MainActivity,
    private val header: android.view.View,
    private val chevron: android.view.View,
    private val label: String,
    private val callback: Function1<in Boolean, *>?
) : android.view.View.OnClickListener {
    override fun onClick(it: android.view.View) {
        // Any visibility other than VISIBLE, such as GONE or INVISIBLE, counts as closed, so the
        // click opens it.
        val open = this.body.getVisibility() != android.view.View.VISIBLE
        // Skip the transition when system animations are turned off
        val animate = android.provider.Settings.Global.getFloat(activity.getContentResolver(),
            "animator_duration_scale",
            1.0f
        ) != 0.0f
        if (animate) {
            val parent = body.getParent() as android.view.ViewGroup
            // The delayed transition must begin before setSectionExpanded changes the views, so
            // the change is captured and animated over 180 ms; the cast requires the body's parent
            // to be a ViewGroup.
            android.transition.TransitionManager.beginDelayedTransition(
                parent,
                android.transition.AutoTransition().setDuration(180)
            )
        }
        activity.setSectionExpanded(header, chevron, body, label, open, animate)
        callback?.invoke(open)
    }
}
