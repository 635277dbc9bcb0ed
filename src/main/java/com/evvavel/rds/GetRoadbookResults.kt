/*
 * Reads the current roadbook's result rows on the IO dispatcher and returns them; exceptions
 * propagate to the caller.
 */
package com.evvavel.rds

import com.evvavel.rds.storage.RoadbookResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.getRoadbookResults() : List<RoadbookResult> {
    return withContext(Dispatchers.IO) {
        config.getDatabase(applicationContext).roadbookResultDao().getByRoadbookId(roadbook.id)
    }
}
