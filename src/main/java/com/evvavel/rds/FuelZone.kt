/*
 * Parcelable pair of an ordinal and a distance. writeToParcel and createFromParcel must keep the
 * same order, int then double, or the values read back are shifted.
 */
package com.evvavel.rds

import android.os.Parcel
import android.os.Parcelable

class FuelZone(private val ordinal: Int, private val distance: Double) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ordinal)
        parcel.writeDouble(distance)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FuelZone> {
        override fun createFromParcel(parcel: Parcel) : FuelZone {
            val order: Int = parcel.readInt()
            val distance: Double = parcel.readDouble()

            return FuelZone(order, distance)
        }

        /**
         * Android uses this to size arrays of FuelZone, and every entry starts as null.
         */
        override fun newArray(size: Int): Array<FuelZone?> {
            return arrayOfNulls(size)
        }
    }
}
