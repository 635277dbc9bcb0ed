/*
 * Holds an ordered list of points as a Parcelable so it can be passed between Android components.
 * Writing puts the point count first and then each point. Reading takes the count and rebuilds the
 * same number of points in the same order. Equality and the hash code come from the point list
 * alone.
 */
package com.evvavel.rds.util

import android.os.Parcel
import android.os.Parcelable

class Spline(val points: ArrayList<Point>) : Parcelable {

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Spline> {

            override fun createFromParcel(parcel: Parcel): Spline {
                // This count must be the size that writeToParcel wrote first; it also presizes the
                // rebuilt list.
                val count = parcel.readInt()
                return Spline(ArrayList<Point>(count).apply {
                    for (i in 0 until count) {
                        add(Point.CREATOR.createFromParcel(parcel))
                    }
                })
            }

            override fun newArray(size: Int) = arrayOfNulls<Spline>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Spline) return false

        if (points != other.points) return false

        return true
    }

    override fun hashCode(): Int {
        return points.hashCode()
    }

    override fun toString(): String {
        return "Spline(points=$points)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(points.size)
        points.forEach { it.writeToParcel(dest, flags) }
    }
}
