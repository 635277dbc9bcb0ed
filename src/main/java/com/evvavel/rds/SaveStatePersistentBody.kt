/*
 * Copies the activity's roadbook progress (odometers, chrono, waypoints, special stages,
 * speed-zone state, notes and highlights) into one RoadbookData row and saves it through the
 * database DAO on the IO dispatcher. The special stages, waypoints, marked notes, tech waypoints
 * and highlights are turned into JSON strings with the configured Gson. The caller's now and ttl
 * values are stored as the timestamp and ts columns.
 */
package com.evvavel.rds

import com.evvavel.rds.storage.RoadbookData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Coroutine body for MainActivity.saveStatePersistent.
// Builds a RoadbookData snapshot of the current state and stores it through the DAO on the IO dispatcher.
internal suspend fun MainActivity.saveStatePersistentBody(now: Long, ttl: Long) {
    @Suppress("BlockingMethodInNonBlockingContext")
    withContext(Dispatchers.IO) {
        val sd = config.getDatabase(applicationContext).roadbookDataDao()
        val roadbookName = roadbook.getId()
        val timeVal = chrono.getTime()
        val isRunning = chrono.isRunning()
        val penalties = speedPenalties
        val ss = config.getGson().toJson(specialStages)
        val wp = config.getGson().toJson(waypoints)
        val rv_page_index = rvpage
        val rv_top = rvtop
        val in_speed_zone = isInSpeedZone
        val speed_limit = speedlimit
        val marked_notes = config.getGson().toJson(markedNotes)
        val tech_wp = config.getGson().toJson(techWaypoints)
        val missed_stop = missedStop
        // The status column is always written as 0.
        val status = 0
        val ts = ttl
        val chrono_start = chrono.getStartTime()
        val timestamp = now
        val chrono_end = chrono.isEnded()
        val ds = config.getGson().toJson(ds_ort.getHighlights())
        // Stores 0 when there is no next waypoint.
        val next_wp = NextWP?.number ?: 0
        val triptime = tripTime
        val tripdistance = tripDistance
        // Arguments are passed by position, so their order must match the RoadbookData
        // constructor.
        val page = RoadbookData(
            roadbookName, clearedWP, odo, partialOdo,
            timeVal, isRunning, penalties, ss, wp,
            rv_page_index, rv_top, in_speed_zone, speed_limit,
            marked_notes, tech_wp, missed_stop, status, ts,
            chrono_start, timestamp, chrono_end, ds, next_wp, dismiss_speedzone, triptime, tripdistance
        )
        sd.save(page)
    }
}
