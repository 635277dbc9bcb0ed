/*
 * Inserts a list of track recording rows into the app database for the caller.
 */
package com.evvavel.rds

import com.evvavel.rds.storage.TrackRecording
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.addTrackRecordingPoints(trList: List<TrackRecording>) {
    // Runs on the IO dispatcher, so the insert stays off the main thread.
    withContext(Dispatchers.IO) {
        config.getDatabase(applicationContext).trackRecordingDao().insertAll(trList)
    }
}
