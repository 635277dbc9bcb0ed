/*
 * Room entity for one row of per-roadbook running state in the RoadbookData table, keyed only by
 * id. The row holds odometer readings, chrono timings and flags, the current page and target, and
 * String columns such as waypoints, markedNotes and highlights. Fields are var so the state can be
 * changed in place and saved back whole through RoadbookDataDao.
 */
package com.evvavel.rds.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every column is non-null, so a row must supply all 26 values; Room stores the Boolean fields as
 * integers 0 and 1.
 */
@Entity(tableName = "RoadbookData")
data class RoadbookData(
    @PrimaryKey @ColumnInfo(name = "id") val id: String,
    @ColumnInfo(name = "cleared") var cleared: Int,
    @ColumnInfo(name = "odo") var odo: Double,
    @ColumnInfo(name = "partialOdo") var partialOdo: Double,
    @ColumnInfo(name = "elapsedTime") var elapsedTime: Long,
    @ColumnInfo(name = "chronoRunning") var chronoRunning: Boolean,
    @ColumnInfo(name = "speedPenalties") var speedPenalties: Int,
    @ColumnInfo(name = "specialStages") var specialStages: String,
    @ColumnInfo(name = "waypoints") var waypoints: String,
    @ColumnInfo(name = "page") var page: Int,
    @ColumnInfo(name = "pageTop") var pageTop: Int,
    @ColumnInfo(name = "inSpeedZone") var inSpeedZone: Boolean,
    @ColumnInfo(name = "speedLimit") var speedLimit: Int,
    @ColumnInfo(name = "markedNotes") var markedNotes: String,
    @ColumnInfo(name = "tech") var tech: String,
    @ColumnInfo(name = "missedStops") var missedStops: Int,
    @ColumnInfo(name = "openSS") var openSS: Int,
    @ColumnInfo(name = "neutralisationTime") var neutralisationTime: Long,
    @ColumnInfo(name = "chronoBeguz") var chronoBeguz: Long,
    @ColumnInfo(name = "sysTime") var sysTime: Long,
    @ColumnInfo(name = "chronoPaused") var chronoPaused: Boolean,
    @ColumnInfo(name = "highlights") var highlights: String,
    @ColumnInfo(name = "currentTarget") var currentTarget: Int,
    @ColumnInfo(name = "dismissSpeedZone") var dismissSpeedZone: Boolean,
    @ColumnInfo(name = "statsTime") var statsTime: Long,
    @ColumnInfo(name = "statsDistance") var statsDistance: Double
)
