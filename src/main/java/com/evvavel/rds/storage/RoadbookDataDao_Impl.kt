/*
 * Stores RoadbookData rows in SQLite for Room and reads them back. The constructor builds three
 * statement adapters once. Each adapter pairs a SQL string with a bind step that fills its
 * placeholders from one entity. save runs the insert adapter through performBlocking on the shared
 * database. deleteById and getById instead pass performBlocking a RoadbookQuery built from the id
 * and a number. Every field binds as text, integer or real, so no type converter is used.
 */
package com.evvavel.rds.storage

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class RoadbookDataDao_Impl(
  __db: RoomDatabase,
) : RoadbookDataDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfRoadbookData: EntityInsertAdapter<RoadbookData>

  private val __deleteAdapterOfRoadbookData: EntityDeleteOrUpdateAdapter<RoadbookData>

  private val __updateAdapterOfRoadbookData: EntityDeleteOrUpdateAdapter<RoadbookData>
  /**
   * The properties are assigned here because the constructor parameter has the same name, __db;
   * this.__db refers to the property.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfRoadbookData = object : EntityInsertAdapter<RoadbookData>() {
      // OR REPLACE deletes and rewrites any row whose id already exists, so saving the same
      // roadbook twice leaves one row with the latest values. The 26 column names must stay in the
      // same order as the bind indices below.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `RoadbookData` (`id`,`cleared`,`odo`,`partialOdo`,`elapsedTime`,`chronoRunning`,`speedPenalties`,`specialStages`,`waypoints`,`page`,`pageTop`,`inSpeedZone`,`speedLimit`,`markedNotes`,`tech`,`missedStops`,`openSS`,`neutralisationTime`,`chronoBeguz`,`sysTime`,`chronoPaused`,`highlights`,`currentTarget`,`dismissSpeedZone`,`statsTime`,`statsDistance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RoadbookData) {
        statement.bindText(1, entity.id)
        // Bind indices start at 1 and follow the column list. Int fields are widened to Long
        // because SQLite binds integers as 64-bit values.
        statement.bindLong(2, entity.cleared.toLong())
        statement.bindDouble(3, entity.odo)
        statement.bindDouble(4, entity.partialOdo)
        statement.bindLong(5, entity.elapsedTime)
        // SQLite has no boolean type, so flags are stored as 1 or 0; for example, chronoRunning =
        // true binds 1.
        val _tmp: Int = if (entity.chronoRunning) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.speedPenalties.toLong())
        statement.bindText(8, entity.specialStages)
        statement.bindText(9, entity.waypoints)
        statement.bindLong(10, entity.page.toLong())
        statement.bindLong(11, entity.pageTop.toLong())
        val _tmp_1: Int = if (entity.inSpeedZone) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        statement.bindLong(13, entity.speedLimit.toLong())
        statement.bindText(14, entity.markedNotes)
        statement.bindText(15, entity.tech)
        statement.bindLong(16, entity.missedStops.toLong())
        statement.bindLong(17, entity.openSS.toLong())
        statement.bindLong(18, entity.neutralisationTime)
        statement.bindLong(19, entity.chronoBeguz)
        statement.bindLong(20, entity.sysTime)
        val _tmp_2: Int = if (entity.chronoPaused) 1 else 0
        statement.bindLong(21, _tmp_2.toLong())
        statement.bindText(22, entity.highlights)
        statement.bindLong(23, entity.currentTarget.toLong())
        val _tmp_3: Int = if (entity.dismissSpeedZone) 1 else 0
        statement.bindLong(24, _tmp_3.toLong())
        statement.bindLong(25, entity.statsTime)
        statement.bindDouble(26, entity.statsDistance)
      }
    }
    this.__deleteAdapterOfRoadbookData = object : EntityDeleteOrUpdateAdapter<RoadbookData>() {
      // Rows are matched by id alone, so this step reads only the key of the passed entity.
      protected override fun createQuery(): String = "DELETE FROM `RoadbookData` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: RoadbookData) {
        statement.bindText(1, entity.id)
      }
    }
    this.__updateAdapterOfRoadbookData = object : EntityDeleteOrUpdateAdapter<RoadbookData>() {
      // The statement sets all 26 columns, then uses a 27th placeholder for the WHERE id. OR ABORT
      // undoes only this statement on a constraint violation and keeps earlier changes in the same
      // transaction.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `RoadbookData` SET `id` = ?,`cleared` = ?,`odo` = ?,`partialOdo` = ?,`elapsedTime` = ?,`chronoRunning` = ?,`speedPenalties` = ?,`specialStages` = ?,`waypoints` = ?,`page` = ?,`pageTop` = ?,`inSpeedZone` = ?,`speedLimit` = ?,`markedNotes` = ?,`tech` = ?,`missedStops` = ?,`openSS` = ?,`neutralisationTime` = ?,`chronoBeguz` = ?,`sysTime` = ?,`chronoPaused` = ?,`highlights` = ?,`currentTarget` = ?,`dismissSpeedZone` = ?,`statsTime` = ?,`statsDistance` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: RoadbookData) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.cleared.toLong())
        statement.bindDouble(3, entity.odo)
        statement.bindDouble(4, entity.partialOdo)
        statement.bindLong(5, entity.elapsedTime)
        val _tmp: Int = if (entity.chronoRunning) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.speedPenalties.toLong())
        statement.bindText(8, entity.specialStages)
        statement.bindText(9, entity.waypoints)
        statement.bindLong(10, entity.page.toLong())
        statement.bindLong(11, entity.pageTop.toLong())
        val _tmp_1: Int = if (entity.inSpeedZone) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        statement.bindLong(13, entity.speedLimit.toLong())
        statement.bindText(14, entity.markedNotes)
        statement.bindText(15, entity.tech)
        statement.bindLong(16, entity.missedStops.toLong())
        statement.bindLong(17, entity.openSS.toLong())
        statement.bindLong(18, entity.neutralisationTime)
        statement.bindLong(19, entity.chronoBeguz)
        statement.bindLong(20, entity.sysTime)
        val _tmp_2: Int = if (entity.chronoPaused) 1 else 0
        statement.bindLong(21, _tmp_2.toLong())
        statement.bindText(22, entity.highlights)
        statement.bindLong(23, entity.currentTarget.toLong())
        val _tmp_3: Int = if (entity.dismissSpeedZone) 1 else 0
        statement.bindLong(24, _tmp_3.toLong())
        statement.bindLong(25, entity.statsTime)
        statement.bindDouble(26, entity.statsDistance)
        // The id is bound a second time for the WHERE clause, so the row is found by the entity's
        // id. Column 1 gets the same value, so an update never changes the key.
        statement.bindText(27, entity.id)
      }
    }
  }

  /**
   * This is a write call: read-only is false and the transaction flag is true. Every element of
   * the vararg array is inserted, and an empty call writes nothing.
   */
  public override fun save(vararg roadbook: RoadbookData): Unit = performBlocking(__db, false, true) {
      _connection -> __insertAdapterOfRoadbookData.insert(_connection, roadbook) }

  public override fun deleteById(id: String): Unit {
    // A RoadbookQuery built from the id and 4 is passed as the block that performBlocking runs on
    // the connection. Its result is discarded.
    performBlocking(__db, false, true, RoadbookQuery(id, 4))
  }

  /**
   * The result is cast to RoadbookData?, so a missing id gives null.
   */
  public override fun getById(id: String): RoadbookData? =
      performBlocking(__db, true, false, RoadbookQuery(id, 3)) as RoadbookData?

  public companion object {
    // The list is empty because every value binds as a plain SQLite type.
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
