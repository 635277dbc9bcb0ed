/*
 * Reads, replaces and deletes RoadbookData rows by id; save uses REPLACE, so saving an existing id
 * overwrites that whole row.
 */
package com.evvavel.rds.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RoadbookDataDao {
    /**
     * Null when no state is stored for the id.
     */
    @Query("SELECT * FROM RoadbookData WHERE id = :id")
    fun getById(id: String): RoadbookData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(vararg roadbookData: RoadbookData)

    @Query("DELETE FROM RoadbookData WHERE id = :id")
    fun deleteById(id: String)
}
