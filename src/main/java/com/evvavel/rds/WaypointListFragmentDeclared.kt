package com.evvavel.rds

import androidx.fragment.app.Fragment

// declared for DialogClickListener's reset case, owned by the waypoint code: stands in for
// WaypointListFragment.kt until that compiles (then this file goes)
class WaypointListFragment : Fragment() {
    fun refreshWaypoints() {}
}
