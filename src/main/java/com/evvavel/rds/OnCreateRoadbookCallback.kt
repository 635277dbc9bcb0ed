/*
 * Handles note presses from the roadbook reader and ignores both kinds while the touch lock is on.
 * A selected index toggles a marked note. A text message is parsed as an odometer value, sent to
 * ChromoX, shown on the dashboard and confirmed with a toast.
 */
package com.evvavel.rds

import android.widget.Toast

class OnCreateRoadbookCallback(private val activity: MainActivity) : RoadbookCallback {
    // The reader's notes send only presses; roadbook lists go to the library's callback.
    override fun onRoadbooksLoaded(roadbooks: Array<Roadbook>) {
    }

    override fun onIndexSelected(index: Int) {
        if (!activity.getConfig().isTouchLocked)
            // Index is zero-based, so index 0 toggles note 1.
            activity.toggleMarkedNote(index + 1)
    }

    override fun onMessage(text: String) {
        if (!activity.getConfig().isTouchLocked) {
            // Commas become dots, so "12,5" parses as 12.5; any other non-numeric text throws.
            activity.setOdo(text.replace(",", ".").toDouble())
            activity.getChromoX().sendDistance(activity.getOdo(), false)
            activity.refreshDashboard(true)
            activity.flashTrip()
            Toast.makeText(
                activity.applicationContext,
                activity.getString(R.string.cb_save_ok),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
