package com.evvavel.rds

import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity

internal class NoteHeightListener(private val config : TPConfiguration, private val activity: FragmentActivity?):SeekBar.OnSeekBarChangeListener{

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * Each step adds 5 dp to the note rows; the setting is saved at once and the reader's rows are
     * rebuilt at the new height.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        config.noteHeightAdjustment = progress
        // The bar's own context is used because the activity may be null; the rebuild is skipped
        // when it is null or not a MainActivity.
        config.saveSettings(seekBar.context)
        (activity as? MainActivity)?.rebuildAdapter()
    }
}
