/*
 * Deletes the roadbook's stored track recordings by rb.id, the suspending form on the IO
 * dispatcher.
 */
package com.evvavel.rds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RoadbookDetail.resetStageDataTask() = withContext(Dispatchers.IO) {
    resetStageDataWork()
}

internal fun RoadbookDetail.resetStageDataWork() {
    config.getDatabase(applicationContext).trackRecordingDao().deleteByRbId(rb.id)
}
