package com.evvavel.rds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Coroutine body for MainActivity.restoreStatePersistent.
// The restore work runs on the IO dispatcher.
internal suspend fun MainActivity.restoreStatePersistentBody(
    ld: com.evvavel.rds.storage.RoadbookData?,
    rbId: String
) {
    // The activity itself is passed as the context argument, so loading happens off the main
    // thread but still reaches activity state.
    withContext(Dispatchers.IO) {
        loadRoadbookState(
            ld,
            this@restoreStatePersistentBody,
            rbId
        )
    }
}
