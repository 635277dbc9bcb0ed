/*
 * Room queries for the track points of one roadbook, plus bulk insert and delete; both reads
 * return points in ts order.
 */
package com.evvavel.rds.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query

@Dao
interface TrackRecordingDao {
    @Insert(onConflict = REPLACE)
    fun insertAll(trackRecordingList: List<TrackRecording>)

    @Query("SELECT * FROM TrackRecording WHERE rbId = :rbId ORDER BY ts")
    fun getByRbId(rbId: String): List<TrackRecording>

    /**
     * Paged read: limit 100 with offset 200 returns the 201st to 300th points in ts order.
     */
    @Query("SELECT * FROM TrackRecording WHERE rbId = :rbId ORDER BY ts LIMIT :limit OFFSET :offset")
    fun getByRbIdInRange(limit: Int, offset: Int, rbId: String): List<TrackRecording>

    @Query("DELETE FROM TrackRecording WHERE rbId = :rbId")
    fun deleteByRbId(rbId: String)
}
