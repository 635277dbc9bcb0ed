/*
 * Deletes the current roadbook's stored results, local record and roadbook data on the IO
 * dispatcher, each keyed by rb.id.
 */
package com.evvavel.rds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RoadbookDetail.downloadFromUrl() {
    withContext(Dispatchers.IO) {
        config.getDatabase(applicationContext).run {
            roadbookResultDao().deleteByRoadbookId(rb.id)
            localRoadbookDao().deleteByUserUid(rb.id)
            roadbookDataDao().deleteById(rb.id)
        }
    }

}
