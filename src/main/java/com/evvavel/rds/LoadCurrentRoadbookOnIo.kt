/*
 * Suspends the caller while loadCurrentRoadbook runs on the IO dispatcher.
 */
package com.evvavel.rds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadCurrentRoadbookOnIo(activity: MainActivity) {
    withContext(Dispatchers.IO) {
        activity.loadCurrentRoadbook()
    }
}
