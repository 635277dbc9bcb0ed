/*
 * Describes one roadbook stored on the device as a Room table row. Each property becomes a column
 * named after the property, unless a ColumnInfo annotation gives it a snake_case name instead.
 * Rows are keyed by id alone, so an id can appear at most once in the table, whatever its userUid.
 */
package com.evvavel.rds.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With no tableName given, the table takes the class name LocalRoadbook, which is the name the DAO
 * queries use. Renaming the class would therefore break those queries unless a tableName matching
 * the old name is added.
 */
@Entity
data class LocalRoadbook(
    @PrimaryKey
    val id: String,
    var userUid: String,
    var name: String,
    var filename: String,
    var opens: Long,
    var expires: Long,
    var bannerUrl: String,
    var notes2close: Int,
    var loop: Boolean,
    var categories: String,
    var countryISO2: String,
    var distance: String,
    var location: String,
    var locationStart: String,
    var locationEnd: String,
    var startLat: String,
    var startLon: String,
    var endLat: String,
    var endLon: String,
    var ter01name: String,
    var ter01value: String,
    var ter02name: String,
    var ter02value: String,
    var ter03name: String,
    var ter03value: String,
    var updated: String,
    var description: String,
    var difficulty: String,
    var navigation: String,
    var autonomy: String,
    var waypoints: String,
    var fitness: String,
    var seasonality: String,
    var fitnessPerc: String,
    var metadataUrl: String,
    var claim: String,
    var organizerUid: String,
    var comp: Boolean,
    var event: String,
    var liveTracking: Boolean,
    var liveTrackingInterval: Int,
    var liveTrackingBegda: Long,
    var liveTrackingEndda: Long,
    var status: String,
    @ColumnInfo(name = "enforce_speed_limit")
    var enforceSpeedLimit: Boolean,
    @ColumnInfo(name = "disable_force_open")
    var disableForceOpen: Boolean,
    @ColumnInfo(name = "global_speed_limit")
    var globalSpeedLimit: Int,
    @ColumnInfo(name = "validate_by_proximity")
    var validateByProximity: Boolean,
    @ColumnInfo(name = "orga_number")
    var orgaNumber: String,
    @ColumnInfo(name = "download_threshold")
    var downloadThreshold: Int,
    @ColumnInfo(name = "sku")
    var sku: String,
    @ColumnInfo(name = "duration")
    var duration: Int,
    @ColumnInfo(name = "price")
    var price: Double,
    @ColumnInfo(name = "rental_endda")
    var rentalEndda: Long,
    @ColumnInfo(name = "event_itinerary")
    var eventItinerary: String,
    @ColumnInfo(name = "ignore_waypoints")
    var ignoreWpts: Boolean
)
