/*
 * Holds one recorded position sample for kotlinx.serialization under the listed names; speed, hdop
 * and speedLimit fall back to zero when absent.
 */
package com.evvavel.rds

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class RouteRecording(
        @SerialName("lat") var lat: Double,
        @SerialName("lon") var lon: Double,
        @SerialName("ts")  var ts : Long,
        @SerialName("elevation") var elevation : Double,
        @SerialName("speed") var speed : Int = 0,
        @SerialName("hdop") var hdop : Double = 0.0,
        @SerialName("speedLimit") var speedLimit: Int = 0
        )
