/*
 * Smooth-scrolls a RecyclerView more slowly than the default and snaps the target item by snapMode
 * on both axes.
 */
package com.evvavel.rds

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class SmoothSnapScroller(context: Context?, private val snapMode: Int) :
    LinearSmoothScroller(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
        // This value is milliseconds per pixel, so the factor of 1.4 makes each scroll take 40%
        // longer.
        return super.calculateSpeedPerPixel(displayMetrics) * 1.4f // Adjust this value to control the speed
    }

    override fun getVerticalSnapPreference(): Int {
        return snapMode
    }

    override fun getHorizontalSnapPreference(): Int {
        return snapMode
    }
}
