/*
 * Runs the confirmed action of a dialog on MainActivity, picking one of two operations from the
 * action code and ignoring which button was pressed.
 */
package com.evvavel.rds

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import com.evvavel.rds.util.HighlightFragment

class DialogClickListener(val target: Fragment, val action: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Action 0 needs a WaypointListFragment target and resets the route before reloading its
        // list; any other code needs a HighlightFragment target, and a mismatched target throws
        // ClassCastException.
        when (action){
            0 -> {
                ((target as WaypointListFragment).activity as MainActivity).run {
                            resetRoute()
                            target.refreshWaypoints()
                        }
            }
            else -> {
                ((target as HighlightFragment).activity as MainActivity).run{
                            ds_ort.clearHighlights()
                            rebuildAdapter() }
            }

        }
    }
}
