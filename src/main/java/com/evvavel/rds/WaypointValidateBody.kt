package com.evvavel.rds

// Coroutine body for MainActivity.waypointValidate.
// Kept on its own so the suspend wrapper stays a thin shim.
internal suspend fun MainActivity.waypointValidateBody(next_wp: RoadbookWaypoint) {
    // Passing true relays this waypoint as validated.
    relayWaypoint(next_wp, true)
}
