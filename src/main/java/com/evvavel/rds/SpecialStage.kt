/*
 * Lets a special stage's ordinal, two integer times and start and end longs travel through Android
 * Parcels, where writeToParcel and the CREATOR companion must agree on field order.
 */
package com.evvavel.rds

import android.os.Parcel
import android.os.Parcelable

class SpecialStage(val ordinal:Int, var riderTime : Int, var neu : Int, val start: Long, var end: Long): Parcelable {
    companion object CREATOR : Parcelable.Creator<SpecialStage> {
        override fun createFromParcel(parcel: Parcel): SpecialStage {
            // read in the same order as writeToParcel writes
            val ordinal = parcel.readInt()
            // The parcel order differs from constructor order, so values go into named locals and
            // are passed back in constructor order.
            val start = parcel.readLong()
            val end = parcel.readLong()
            val riderTime = parcel.readInt()
            val neu = parcel.readInt()
            return SpecialStage(
                    ordinal,
                    riderTime,
                    neu,
                    start,
                    end
            )
        }
        override fun newArray(size: Int): Array<SpecialStage?> {
            // Returns slots that are all null, as the Parcelable contract allows.
            return arrayOfNulls(size)
        }
    }
    override fun describeContents(): Int {
        return 0
    }
    /**
     * Writes ordinal, start, end, riderTime, neu; any new field must be added here and read at the
     * same position above.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ordinal)
        parcel.writeLong(start)
        parcel.writeLong(end)
        parcel.writeInt(riderTime)
        parcel.writeInt(neu)
    }
}
