/*
 * Declares the Room operations on RoadbookResult rows, grouped by roadbookId: bulk insert that
 * replaces conflicting rows, plus delete and fetch for one roadbook.
 */
package com.evvavel.rds.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query

@Dao
interface RoadbookResultDao {
    @Insert(onConflict = REPLACE)
    fun insertAll(roadbookResult: List<RoadbookResult>)

    @Query("DELETE FROM RoadbookResult WHERE roadbookId = :rbId")
    fun deleteByRoadbookId(rbId: String)

    @Query("SELECT * FROM RoadbookResult WHERE roadbookId = :rbId")
    fun getByRoadbookId(rbId: String): List<RoadbookResult>
}
