/*
 * Implements TrackRecordingDao on the shared Room database. insertAll writes the whole list
 * through one insert adapter in a write transaction. The reads and the delete pass performBlocking
 * query objects keyed by rbId. Reads run read-only and outside a transaction; writes run inside
 * one.
 */
package com.evvavel.rds.storage

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class TrackRecordingDao_Impl(
  __db: RoomDatabase,
) : TrackRecordingDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfTrackRecording: EntityInsertAdapter<TrackRecording>
  init {
    this.__db = __db
    this.__insertAdapterOfTrackRecording = object : EntityInsertAdapter<TrackRecording>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `TrackRecording` (`id`,`rbId`,`lat`,`lon`,`ts`,`elevation`,`speed`,`hdop`,`speedLimit`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TrackRecording) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.rbId)
        statement.bindDouble(3, entity.lat)
        statement.bindDouble(4, entity.lon)
        statement.bindLong(5, entity.ts)
        statement.bindDouble(6, entity.elevation)
        statement.bindLong(7, entity.speed.toLong())
        statement.bindDouble(8, entity.hdop)
        statement.bindLong(9, entity.speedLimit.toLong())
      }
    }
  }

  public override fun insertAll(trackRecordingList: List<TrackRecording>): Unit = performBlocking(__db,
      false, true) { _connection -> __insertAdapterOfTrackRecording.insert(_connection, trackRecordingList) }

  public override fun getByRbId(rbId: String): List<TrackRecording> = performBlocking(__db,
      true, false, RoadbookQuery(rbId, 7)) as List<TrackRecording>

  /**
   * The parameters arrive as limit, offset, rbId, but TrackRecordingPageQuery takes rbId first.
   * Keep the argument order matched if either signature changes.
   */
  public override fun getByRbIdInRange(
    limit: Int,
    offset: Int,
    rbId: String,
  ): List<TrackRecording> = performBlocking(__db, true, false, TrackRecordingPageQuery(rbId,
      limit, offset)) as List<TrackRecording>

  public override fun deleteByRbId(rbId: String): Unit {
    performBlocking(__db, false, true, RoadbookQuery(rbId, 8))
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
