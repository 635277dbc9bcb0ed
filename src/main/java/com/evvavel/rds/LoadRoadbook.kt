/*
 * Loads the local roadbook for the saved roadbook and user ids on the IO dispatcher. If no record
 * matches, it finishes the activity.
 */
package com.evvavel.rds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RoadbookDetail.loadRoadbook() {
    withContext(Dispatchers.IO) {
        config.getDatabase(applicationContext).localRoadbookDao().findByIdAndUserUid(readRoadbookId()!!, readUserId()!!)?.apply {
            rb = Roadbook(this, "")
        } ?: finish()
    }
}
