/*
 * Reads the current roadbook's stored results on the IO dispatcher.
 */
package com.evvavel.rds

import com.evvavel.rds.storage.RoadbookResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RoadbookDetail.loadRoadbookResults(results: Ref.ObjectRef<List<RoadbookResult>>) {
    return withContext(Dispatchers.IO) {
        // The list goes back through the caller's reference holder rather than as a return value.
        config.getDatabase(applicationContext).roadbookResultDao().getByRoadbookId(rb.id).let { results.element = it }
    }
}
