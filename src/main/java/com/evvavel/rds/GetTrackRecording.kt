/*
 * Loads the track points stored under the current roadbook id, running the query on the IO
 * dispatcher.
 */
package com.evvavel.rds

import com.evvavel.rds.storage.TrackRecording
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.getTrackRecording() : List<TrackRecording> {
    return withContext(Dispatchers.IO) {
        config.getDatabase(applicationContext).trackRecordingDao().getByRbId(roadbook.id)
    }
}
