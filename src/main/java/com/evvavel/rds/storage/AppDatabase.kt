/*
 * Room database that provides four DAOs: roadbook results, local roadbooks, roadbook data and
 * track recordings.
 */
package com.evvavel.rds.storage

import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {
    abstract fun roadbookResultDao(): RoadbookResultDao
    abstract fun localRoadbookDao(): LocalRoadbookDao
    abstract fun roadbookDataDao(): RoadbookDataDao
    abstract fun trackRecordingDao(): TrackRecordingDao
}
