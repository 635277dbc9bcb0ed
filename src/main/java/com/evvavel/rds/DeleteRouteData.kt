/*
 * Deletes the current roadbook's recorded track points on the IO dispatcher; errors are reported,
 * not thrown.
 */
package com.evvavel.rds

import android.util.Log
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.deleteRouteData() {
    withContext(Dispatchers.IO) {
        try {
            config.getDatabase(applicationContext).trackRecordingDao().deleteByRbId(roadbook.id)
        } catch (e: Exception) {
            // The exception is swallowed here, so the caller carries on as if the delete had
            // succeeded.
            Firebase.crashlytics.recordException(e)
            Firebase.crashlytics.sendUnsentReports()
            // Extra logging happens only when isDev is set.
            if (isDev) Log.d("RDS-ROADBOOK", ">> Exception while trying to delete route data: ${e.message}")
        }
    }
}
