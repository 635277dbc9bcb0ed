/*
 * Reads and writes LocalRoadbook rows through Room. Inserts overwrite a row with the same id,
 * updates change existing rows matched by id, and the queries select or delete by userUid or
 * organizerUid.
 */
package com.evvavel.rds.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface LocalRoadbookDao {

    /**
     * A stored row with the same id is replaced, even when its userUid differs.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg roadbook: LocalRoadbook)

    @Update
    fun update(vararg roadbooks: LocalRoadbook)

    @Query("DELETE FROM LocalRoadbook WHERE userUid = :userUid")
    fun deleteByUserUid(userUid: String)

    @Query("SELECT * FROM LocalRoadbook WHERE userUid = :userUid")
    fun findAllByUserUid(userUid: String): List<LocalRoadbook>

    /**
     * Returns null when no row matches both values, including when the id is stored under another
     * userUid.
     */
    @Query("SELECT * FROM LocalRoadbook WHERE id = :id AND userUid = :userUid")
    fun findByIdAndUserUid(id: String, userUid: String): LocalRoadbook?

    @Query("SELECT * FROM LocalRoadbook WHERE organizerUid = :organizerUid")
    fun findAllByOrganizerUid(organizerUid: String): List<LocalRoadbook>
}
