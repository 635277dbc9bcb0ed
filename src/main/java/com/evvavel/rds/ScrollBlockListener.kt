/*
 * Stores a seek bar's position in TPConfiguration as both the index and the block size found at
 * that index.
 */
package com.evvavel.rds

import android.widget.SeekBar

internal class ScrollBlockListener(private val config : TPConfiguration):SeekBar.OnSeekBarChangeListener{

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // progress indexes scrollBlockSizes directly, so the bar's maximum must fit the array.
        config.scrollBlockSize = config.scrollBlockSizes[progress]
        config.scrollBlockSizePos = progress
    }
}
