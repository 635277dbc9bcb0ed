package com.evvavel.rds

import android.content.Context
import android.widget.SeekBar

/**
 * Saves on every change, programmatic ones included, since fromUser is never checked.
 */
internal class MinSpeedListener(private val config : TPConfiguration, private val context: Context):SeekBar.OnSeekBarChangeListener{

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * The bar starts at 0 and the minimum speed at 1 km/h, so progress 4 stores 5; it is saved
     * at once.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        config.minSpeed = progress + 1
        config.saveSettings(context)
    }
}
