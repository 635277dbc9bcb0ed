/*
 * Implements RoadbookResultDao. insertAll binds each RoadbookResult into an INSERT OR REPLACE
 * statement inside a write transaction. deleteByRoadbookId and getByRoadbookId pass
 * performBlocking a RoadbookQuery built from the roadbook id and a number.
 */
package com.evvavel.rds.storage

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class RoadbookResultDao_Impl(
  __db: RoomDatabase,
) : RoadbookResultDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfRoadbookResult: EntityInsertAdapter<RoadbookResult>
  init {
    this.__db = __db
    this.__insertAdapterOfRoadbookResult = object : EntityInsertAdapter<RoadbookResult>() {
      // nullif turns an id of 0 into NULL, so SQLite chooses the key for a new result. A nonzero
      // id, such as 5, replaces the row that has that key.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `RoadbookResult` (`id`,`roadbookId`,`key`,`value`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RoadbookResult) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.roadbookId)
        // The entity's type property is written to the column named key.
        statement.bindText(3, entity.type)
        statement.bindLong(4, entity.value.toLong())
      }
    }
  }

  public override fun insertAll(roadbookResult: List<RoadbookResult>): Unit = performBlocking(__db,
      false, true) { _connection -> __insertAdapterOfRoadbookResult.insert(_connection, roadbookResult) }

  public override fun deleteByRoadbookId(rbId: String): Unit {
    performBlocking(__db, false, true, RoadbookQuery(rbId, 6))
  }

  public override fun getByRoadbookId(rbId: String): List<RoadbookResult> =
      performBlocking(__db, true, false, RoadbookQuery(rbId, 5)) as List<RoadbookResult>

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
