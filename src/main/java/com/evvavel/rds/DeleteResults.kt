/*
 * Deletes the current roadbook's stored results off the main thread, reporting any failure instead
 * of throwing it.
 */
package com.evvavel.rds

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.deleteResults() {
    withContext(Dispatchers.IO) {
        try {
            config.getDatabase(applicationContext).roadbookResultDao().deleteByRoadbookId(roadbook.id)
        } catch (e: Exception) {
            // A failed delete still returns normally, so callers can't tell it apart from success.
            Firebase.crashlytics.recordException(e)
            Firebase.crashlytics.sendUnsentReports()
        }
    }
}
