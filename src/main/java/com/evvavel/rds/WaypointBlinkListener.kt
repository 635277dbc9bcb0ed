package com.evvavel.rds

import android.view.animation.Animation
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evvavel.rds.R.color
import com.evvavel.rds.R.drawable
import com.evvavel.rds.R.id

// AnimationListener for the waypoint blink.
// When the blink ends, restores the waypoint label's background and text color for the current mode,
// then hands the waypoint over to the activity's advance / stop-blink / close / counter updates.
class WaypointBlinkListener(private val activity: MainActivity, private val wpt: RoadbookWaypoint) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        // Rally Pro mode shows the waypoint in the pt view; other modes use range_tv_2.
        val wp_txt =
            activity.findViewById<TextView>(if (activity.config.getMode() == activity.config.getModeRallyPro()) id.pt else id.range_tv_2)
        // Each mode restores its own green shape: a circle for Rally Pro, rounded corners
        // otherwise.
        if (activity.config.getMode() == activity.config.getModeRallyPro()) wp_txt.setBackground(
            ContextCompat.getDrawable(
                activity.applicationContext,
                drawable.circle_green
            )
        )
        else wp_txt.setBackground(
            ContextCompat.getDrawable(
                activity.applicationContext,
                drawable.round_corners_green
            )
        )
        // Text color is white on Rally Pro and black otherwise, to match the background set above.
        wp_txt.setTextColor(
            ContextCompat.getColor(
                activity.applicationContext,
                if (activity.config.getMode() == activity.config.getModeRallyPro()) color.white else color.black
            )
        )
        // The next waypoint is advanced before blinking stops and this waypoint is closed, and the
        // cleared count is updated last.
        activity.advanceNextWaypoint(wpt)

        activity.stopWaypointBlinking()
        activity.closeWaypoint(wpt)
        activity.updateClearedCount()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
