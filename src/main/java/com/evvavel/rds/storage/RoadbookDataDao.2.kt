package com.evvavel.rds.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query

@Dao
interface RoadbookDataDao {
    /**
     * LIKE treats % and _ in the id as wildcards, so an id holding them can match other rows.
     */
    @Query("SELECT * FROM RoadbookData WHERE id LIKE :id")
    fun getById(id: String): RoadbookData

    @Insert(onConflict = REPLACE)
    fun save(vararg roadbook: RoadbookData)

    /**
     * Uses LIKE, so an id holding % or _ deletes every row it matches, not just one.
     */
    @Query("DELETE FROM RoadbookData WHERE id LIKE :id")
    fun deleteById(id: String)
}
