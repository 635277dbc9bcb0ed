/*
 * An x,y coordinate of one stroke point, parcelled as two floats, x then y; createFromParcel reads
 * them back in that order because Kotlin evaluates arguments left to right.
 */
package com.evvavel.rds.util

import android.os.Parcel
import android.os.Parcelable

data class Point (private var x: Float, private var y: Float) : Parcelable {
    fun getX() = x
    fun getY() = y

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(x)
        dest.writeFloat(y)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Point> = object : Parcelable.Creator<Point> {
            override fun createFromParcel(parcel: Parcel): Point {
                return Point(parcel.readFloat(), parcel.readFloat())
            }

            override fun newArray(size: Int): Array<Point?> {
                return arrayOfNulls(size)
            }
        }
    }
}
