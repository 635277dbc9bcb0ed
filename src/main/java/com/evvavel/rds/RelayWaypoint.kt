package com.evvavel.rds

/**
 * Relays the waypoint to the organizer again, with retrying disabled
 */
internal suspend fun MainActivity.relayWaypointNow(wpt: RoadbookWaypoint) {
    // Passing false disables retrying inside relayRequest's continuation.
    relay(wpt, false)
}

/** RelayContinuation's relay of a waypoint still unrelayed after another one went through. */
internal suspend fun relayWaypoint(activity: MainActivity, wpt: RoadbookWaypoint) = activity.relayWaypointNow(wpt)
