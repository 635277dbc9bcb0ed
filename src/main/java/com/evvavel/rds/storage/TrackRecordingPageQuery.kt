package com.evvavel.rds.storage

import androidx.sqlite.SQLiteConnection

/**
 * Reads one page of recorded points for a roadbook, using the same row mapping as
 * loadTrackRecordings in RoadbookQuery.
 */
class TrackRecordingPageQuery(
  public val rbId: String,
  public val limit: Int,
  public val offset: Int
) : (Any) -> Any? {
  override fun invoke(p1: Any): Any {
    val _connection = p1 as SQLiteConnection
    // ORDER BY ts comes before LIMIT and OFFSET, so pages split one stable time order. For
    // example, limit 100 with offset 200 returns the points at positions 201 to 300.
    val _stmt = _connection.L("SELECT * FROM TrackRecording WHERE rbId == (?) ORDER BY ts ASC LIMIT ? OFFSET ?")
    val _result = mutableListOf<TrackRecording>()
    try {
      _stmt.y(1, rbId)
      // Placeholders are numbered from 1 in the order they appear: rbId, then limit, then offset.
      _stmt.d(2, limit.toLong())
      _stmt.d(3, offset.toLong())
      val _columnIndexOfId = g_2.o(_stmt, "id")
      val _columnIndexOfRbId = g_2.o(_stmt, "rbId")
      val _columnIndexOfLat = g_2.o(_stmt, "lat")
      val _columnIndexOfLon = g_2.o(_stmt, "lon")
      val _columnIndexOfTs = g_2.o(_stmt, "ts")
      val _columnIndexOfElevation = g_2.o(_stmt, "elevation")
      val _columnIndexOfSpeed = g_2.o(_stmt, "speed")
      val _columnIndexOfHdop = g_2.o(_stmt, "hdop")
      val _columnIndexOfSpeedLimit = g_2.o(_stmt, "speedLimit")
      while (_stmt.F()) {
        val _tmpId: Int
        _tmpId = _stmt.x(_columnIndexOfId).toInt()
        val _tmpRbId: String
        _tmpRbId = _stmt.f(_columnIndexOfRbId)
        val _tmpLat: Double
        _tmpLat = _stmt.r(_columnIndexOfLat)
        val _tmpLon: Double
        _tmpLon = _stmt.r(_columnIndexOfLon)
        val _tmpTs: Long
        _tmpTs = _stmt.x(_columnIndexOfTs)
        val _tmpElevation: Double
        _tmpElevation = _stmt.r(_columnIndexOfElevation)
        val _tmpSpeed: Int
        _tmpSpeed = _stmt.x(_columnIndexOfSpeed).toInt()
        val _tmpHdop: Double
        _tmpHdop = _stmt.r(_columnIndexOfHdop)
        val _tmpSpeedLimit: Int
        _tmpSpeedLimit = _stmt.x(_columnIndexOfSpeedLimit).toInt()
        _result.add(TrackRecording(_tmpId,_tmpRbId,_tmpLat,_tmpLon,_tmpTs,_tmpElevation,_tmpSpeed,_tmpHdop,_tmpSpeedLimit))
      }
    } finally {
      _stmt.close()
    }
    return _result
  }
}
