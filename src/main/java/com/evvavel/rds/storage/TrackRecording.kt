/*
 * Room entity holding one recorded track point for a roadbook; an id of 0 lets the database assign
 * the key.
 */
package com.evvavel.rds.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class TrackRecording(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    var rbId: String,
    var lat: Double,
    var lon: Double,
    var ts: Long,
    var elevation: Double,
    var speed: Int,
    var hdop: Double,
    var speedLimit: Int,
)
