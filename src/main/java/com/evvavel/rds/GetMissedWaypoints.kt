package com.evvavel.rds

import com.evvavel.rds.storage.RoadbookResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Despite the name, this only inserts the given results; nothing is read or returned, and
 * exceptions propagate.
 */
internal suspend fun MainActivity.getMissedWaypoints(results: List<RoadbookResult>) {
    withContext(Dispatchers.IO) {
        config.getDatabase(applicationContext).roadbookResultDao().insertAll(results)
    }
}
