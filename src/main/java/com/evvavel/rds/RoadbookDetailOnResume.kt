/*
 * Runs onResumeWork on the IO dispatcher, suspending the caller until it ends.
 */
package com.evvavel.rds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RoadbookDetail.onResumeTask() = withContext(Dispatchers.IO) {
    onResumeWork()
}
