/*
 * Stores a seek bar's position in TPConfiguration as both the index and the scroll speed found
 * there.
 */
package com.evvavel.rds

import android.widget.SeekBar

internal class ScrollSpeedListener(private val config : TPConfiguration):SeekBar.OnSeekBarChangeListener{

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // progress indexes scrollSpeeds directly, so the bar's maximum must fit the array.
        config.scrollSpeed = config.scrollSpeeds[progress]
        config.scrollSpeedPos = progress
    }
}
