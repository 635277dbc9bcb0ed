package com.evvavel.rds

import com.evvavel.rds.storage.LocalRoadbook
import kotlin.jvm.internal.Ref

/**
 * The loaded value goes back through the ObjectRef, so callers read it afterwards from element; it
 * may be null.
 */
private fun MainActivity.restoreRoadbook(ld: Ref.ObjectRef<LocalRoadbook?>, rbId: String) {
    ld.element = getConfig().getDatabase(applicationContext)
        .roadbookDataDao().getById(rbId)
}
