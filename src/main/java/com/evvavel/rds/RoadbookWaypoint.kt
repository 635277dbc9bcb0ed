/*
 * Holds one waypoint's mutable state and carries it across a Parcel. The Parcel constructor reads
 * the 33 fields in exactly the order writeToParcel writes them, booleans as bytes 1 or 0 and
 * strings as nullable values; a field added or moved on one side must change on the other at the
 * same place. Two factories build waypoints from a parsed note or from given coordinates with
 * found already set.
 */
package com.evvavel.rds

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import com.evvavel.rds.ort.Note

/**
 * Parameters without defaults must be passed by every caller; the factories set them explicitly.
 */
@Keep
class RoadbookWaypoint(
    var zoneStart:Boolean=false,
    var zoneEnd:Boolean=false,
    var pairId:Int=0,
    var speedLimit:Int,
    var ordinal: Int,
    var number: Int,
    var lon:Double,
    var lat:Double,
    var wpName:String?,
    var type:String?,
    var eclipseLike:Boolean=false,
    var found:Boolean=false,
    var dismissed:Boolean=false,
    var openRadius:Int=0,
    var validationRadius:Int=0,
    var isOpen:Boolean=false,
    var bearing:Float=0f,
    var forceOpen:Boolean=false,
    var forceOpenCounter:Int,
    var neutralization:Int,
    var ssTime:Long,
    var ssNumber:Int,
    var stop:Int,
    var danger:Int,
    var beforeTripleDanger:Boolean,
    var fuel:Boolean,
    var validationTs:Long=0,
    var reset:Boolean=false,
    var eclipseDone:Boolean=false,
    var visible:Boolean=false,
    var goToCenter:Boolean=false,
    var show:Boolean=true,
    var relayed:Boolean=false
): Parcelable {
    /**
     * Reads the 33 values in write order; any non-zero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readFloat(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (zoneStart) 1 else 0)
        parcel.writeByte(if (zoneEnd) 1 else 0)
        parcel.writeInt(pairId)
        parcel.writeInt(speedLimit)
        parcel.writeInt(ordinal)
        parcel.writeInt(number)
        // lon comes before lat on both sides: both are doubles, so swapping the order in only one
        // place would swap the coordinates without any error.
        parcel.writeDouble(lon)
        parcel.writeDouble(lat)
        // writeString accepts null and readString returns it, so null names and types survive the
        // round trip.
        parcel.writeString(wpName)
        parcel.writeString(type)
        parcel.writeByte(if (eclipseLike) 1 else 0)
        parcel.writeByte(if (found) 1 else 0)
        parcel.writeByte(if (dismissed) 1 else 0)
        parcel.writeInt(openRadius)
        parcel.writeInt(validationRadius)
        parcel.writeByte(if (isOpen) 1 else 0)
        parcel.writeFloat(bearing)
        parcel.writeByte(if (forceOpen) 1 else 0)
        parcel.writeInt(forceOpenCounter)
        parcel.writeInt(neutralization)
        parcel.writeLong(ssTime)
        parcel.writeInt(ssNumber)
        parcel.writeInt(stop)
        parcel.writeInt(danger)
        parcel.writeByte(if (beforeTripleDanger) 1 else 0)
        parcel.writeByte(if (fuel) 1 else 0)
        parcel.writeLong(validationTs)
        parcel.writeByte(if (reset) 1 else 0)
        parcel.writeByte(if (eclipseDone) 1 else 0)
        parcel.writeByte(if (visible) 1 else 0)
        parcel.writeByte(if (goToCenter) 1 else 0)
        parcel.writeByte(if (show) 1 else 0)
        parcel.writeByte(if (relayed) 1 else 0)
    }

    /**
     * No file descriptors are written, so 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion named CREATOR gives the class the static CREATOR field that Android looks up to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<RoadbookWaypoint> {
        override fun createFromParcel(parcel: Parcel): RoadbookWaypoint {
            return RoadbookWaypoint(parcel)
        }

        /**
         * Slots start null for the caller to fill.
         */
        override fun newArray(size: Int): Array<RoadbookWaypoint?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * The waypoint a numbered note of the roadbook stands for (the parser numbers the waypoint notes
 * from 1): its radii, the speed zone it starts or ends with the note's limit, and its timings.
 */
fun roadbookWaypoint(note: Note, config: TPConfiguration) = RoadbookWaypoint(
    zoneStart = note.wp in listOf(config.wpSz, config.wpTypeTransferWSpeedLimit, config.wpTypeNeutralizationWSpeedLimit),
    zoneEnd = note.wp in listOf(config.wpFz, config.wpTypeTransferEndWSpeedZone, config.wpTypeNeutralizationEndWSpeedZone),
    speedLimit = note.speed,
    ordinal = note.ordinal,
    number = note.wpNumber,
    lon = note.lon,
    lat = note.lat,
    wpName = config.getWpTypeCode(note.wp),
    type = note.wp,
    openRadius = note.openRadius,
    validationRadius = note.validationRadius,
    forceOpenCounter = 0,
    neutralization = note.neutralization,
    ssTime = 0,
    ssNumber = 0,
    stop = note.stop,
    danger = note.danger,
    beforeTripleDanger = false,
    fuel = note.fuel
)

/** A waypoint the rider adds where he stands (the waypoint list's ADD WAYPOINT), found as it is made. */
fun techWaypoint(number: Int, lat: Double, lon: Double, name: String, ts: Long) = RoadbookWaypoint(
    speedLimit = 0, ordinal = 0, number = number, lon = lon, lat = lat, wpName = name, type = null, found = true,
    forceOpenCounter = 0, neutralization = 0, ssTime = 0, ssNumber = 0, stop = 0, danger = 0,
    beforeTripleDanger = false, fuel = false, validationTs = ts
)
