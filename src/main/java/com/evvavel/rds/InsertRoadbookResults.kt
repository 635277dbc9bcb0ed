package com.evvavel.rds

import com.evvavel.rds.storage.RoadbookResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Inserts the given results; nothing is read or returned, and exceptions propagate.
 */
internal suspend fun MainActivity.insertRoadbookResults(results: List<RoadbookResult>) {
    // Room refuses queries on the main thread, so the insert runs on the IO dispatcher.
    withContext(Dispatchers.IO) {
        config.getDatabase(applicationContext).roadbookResultDao().insertAll(results)
    }
}

/**
 * The run's results as the upload sends them: "wp<number>" = 1 for each missed waypoint and
 * "speed" = the speed penalties. Rows already stored keep their ids, so they are replaced, not added
 * again; one store at a time per reader, so two can't both add the same row.
 */
internal suspend fun MainActivity.storeResults() = resultsLock.withLock {
    // associateBy keeps the last row for each type, so every type maps to one stored row, and the
    // copy below reuses its id.
    val stored = getRoadbookResults().associateBy { it.type }
    val results = waypoints.filter { it.dismissed }.map { "wp${it.number}" to 1 } +
        listOf("speed" to speedPenalties).filter { it.second > 0 }
    insertRoadbookResults(results.map { (type, value) ->
        stored[type]?.copy(value = value) ?: RoadbookResult(roadbookId = roadbook.id, type = type, value = value)
    })
}
