/*
 * Loads one page of `TrackRecording` rows for one `rbId`, ordered by ascending `ts`, using SQL
 * LIMIT and OFFSET. The object is a function taking the connection as `Any` and returning the page
 * as a list, which is empty past the last row.
 */
package com.evvavel.rds.storage

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

class TrackRecordingPageQuery(
  public val rbId: String,
  public val limit: Int,
  public val offset: Int
) : (Any) -> Any? {
  override fun invoke(p1: Any): Any {
    val _connection = p1 as SQLiteConnection
    // With `limit` 100 and `offset` 200, this returns the 201st to 300th rows in `ts` order. Rows
    // with equal `ts` have no fixed order, so they may shift between pages.
    val _stmt = _connection.prepare("SELECT * FROM TrackRecording WHERE rbId == (?) ORDER BY ts ASC LIMIT ? OFFSET ?")
    val _result = mutableListOf<TrackRecording>()
    try {
      _stmt.bindText(1, rbId)
      // In SQLite a negative LIMIT means no limit, so `limit` -1 would return every row after the
      // offset.
      _stmt.bindLong(2, limit.toLong())
      _stmt.bindLong(3, offset.toLong())
      val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfRbId = getColumnIndexOrThrow(_stmt, "rbId")
      val _columnIndexOfLat = getColumnIndexOrThrow(_stmt, "lat")
      val _columnIndexOfLon = getColumnIndexOrThrow(_stmt, "lon")
      val _columnIndexOfTs = getColumnIndexOrThrow(_stmt, "ts")
      val _columnIndexOfElevation = getColumnIndexOrThrow(_stmt, "elevation")
      val _columnIndexOfSpeed = getColumnIndexOrThrow(_stmt, "speed")
      val _columnIndexOfHdop = getColumnIndexOrThrow(_stmt, "hdop")
      val _columnIndexOfSpeedLimit = getColumnIndexOrThrow(_stmt, "speedLimit")
      while (_stmt.step()) {
        val _tmpId: Int
        _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
        val _tmpRbId: String
        _tmpRbId = _stmt.getText(_columnIndexOfRbId)
        val _tmpLat: Double
        _tmpLat = _stmt.getDouble(_columnIndexOfLat)
        val _tmpLon: Double
        _tmpLon = _stmt.getDouble(_columnIndexOfLon)
        val _tmpTs: Long
        _tmpTs = _stmt.getLong(_columnIndexOfTs)
        val _tmpElevation: Double
        _tmpElevation = _stmt.getDouble(_columnIndexOfElevation)
        val _tmpSpeed: Int
        _tmpSpeed = _stmt.getLong(_columnIndexOfSpeed).toInt()
        val _tmpHdop: Double
        _tmpHdop = _stmt.getDouble(_columnIndexOfHdop)
        val _tmpSpeedLimit: Int
        _tmpSpeedLimit = _stmt.getLong(_columnIndexOfSpeedLimit).toInt()
        _result.add(TrackRecording(_tmpId,_tmpRbId,_tmpLat,_tmpLon,_tmpTs,_tmpElevation,_tmpSpeed,_tmpHdop,_tmpSpeedLimit))
      }
    } finally {
      // The statement is closed in `finally`, so it is released even if a read throws mid-page.
      _stmt.close()
    }
    return _result
  }
}
