package com.evvavel.rds

import com.evvavel.rds.storage.RoadbookData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The loaded value goes back through the ObjectRef, so callers read it afterwards from element; it
 * may be null.
 */
private fun MainActivity.restoreRoadbook(ld: Ref.ObjectRef<RoadbookData?>, rbId: String) {
    ld.element = getConfig().getDatabase(applicationContext)
        .roadbookDataDao().getById(rbId)
}

/**
 * The state saved for roadbook rbId (saveStatePersistentBody) read back into the activity; read
 * off the main thread.
 */
internal suspend fun MainActivity.restoreStatePersistent(rbId: String) {
    val ld = Ref.ObjectRef<RoadbookData?>()
    withContext(Dispatchers.IO) {
        restoreRoadbook(ld, rbId)
    }
    restoreStatePersistentBody(ld.element, rbId)
}
