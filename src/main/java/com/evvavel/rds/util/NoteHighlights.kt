/*
 * Holds the strokes drawn over one note as three parallel lists, where index i of splines, colors
 * and tools describes one stroke, along with the view size they were drawn at, and carries them
 * through a Parcel or Gson. writeToParcel and CREATOR must stay in step: a spline count then each
 * spline, a color count then each int, the tools as a string list, then width and height, read
 * back in exactly that order.
 */
package com.evvavel.rds.util

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NoteHighlights (
        @field:SerializedName("splines") private var splines: ArrayList<Spline>,
        @field:SerializedName("colors") private var colors: ArrayList<Int>,
        @field:SerializedName("tools") private var tools: ArrayList<String>,
        @field:SerializedName("viewWidth") var viewWidth: Int,
        @field:SerializedName("viewHeight") var viewHeight: Int,
): Parcelable {
    fun getSplines() = splines
    fun getColors() = colors
    fun getTools() = tools

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteHighlights> = object : Parcelable.Creator<NoteHighlights> {
            override fun createFromParcel(parcel: Parcel): NoteHighlights {
                val splinesSize = parcel.readInt()
                val splines = ArrayList(
                        MutableList(splinesSize) {
                            Spline.CREATOR.createFromParcel(parcel)
                        })
                val colorsSize = parcel.readInt()
                // The count written before the colors sizes this list, so reading fields in any
                // other order would shift every later value.
                val colors = ArrayList(List(colorsSize) {parcel.readInt()})
                val tools = parcel.createStringArrayList()
                val viewWidth = parcel.readInt()
                val viewHeight = parcel.readInt()
                return NoteHighlights(splines, colors, tools, viewWidth, viewHeight)
            }

            override fun newArray(size: Int): Array<NoteHighlights?> {
                return arrayOfNulls(size)
            }
        }
    }
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write the splines
        dest.writeInt(splines.size)
        for (spline in splines) spline.writeToParcel(dest, flags)
        // Write the colors
        dest.writeInt(colors.size)
        for (color in colors) dest.writeInt(color)
        // Write the tools
        dest.writeStringList(tools)
        // The size the strokes were recorded at; PaintView.onDraw scales by it, and 0 leaves them
        // unscaled.
        dest.writeInt(viewWidth)
        dest.writeInt(viewHeight)
    }
}
