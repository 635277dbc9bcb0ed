/*
 * Lets the user set the wheel circumference in three ways: by typing it, by picking one of four
 * presets, or by a timed run that counts ticks. The field shows the stored configuration value
 * times 1000 as an integer. onCreateView must run first, because it loads the configuration and
 * binds every view and listener that the other methods use. The stop button saves the field's
 * value and asks MainActivity to close the fragment.
 */
package com.evvavel.rds.util

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.evvavel.rds.ConfigurationManager
import com.evvavel.rds.MainActivity
import com.evvavel.rds.R
import com.evvavel.rds.TPConfiguration

class CalibrateFragment : Fragment() {
    /**
     * Counts the ticks since the current run began; toggleCalibration resets it to 0 when a run
     * starts.
     */
    private var tickCount = 0
    private var newCircumference = 0.0
    /**
     * Gates onTick, so ticks that arrive outside a run are ignored.
     */
    private var isCalibrating = false
    private lateinit var start:Button
    private lateinit var stop:Button
    private lateinit var circumference:TextView
    private lateinit var preset2215:Button
    private lateinit var preset2185:Button
    private lateinit var preset2170:Button
    private lateinit var preset2200:Button
    private var mainActivity: MainActivity? = null
    private lateinit var config: TPConfiguration

    /**
     * Called once per tick from outside. During a run, the 40th tick makes newCircumference
     * 100.0/40 = 2.5, but the field only changes when the run ends.
     */
    fun onTick() {
        if (isCalibrating) {
            tickCount ++
            newCircumference = 100.0/tickCount
        }
    }

    /**
     * Parses the field as an integer and divides it by 1000, so "2215" is stored as 2.215. Text
     * that is not an integer throws NumberFormatException before anything is saved. The settings
     * are saved before the close request is made.
     */
    fun saveCircumference(view: View) {
        config.wheelCircumference = (circumference.text.toString().toInt().toDouble()/1000)
        config.saveSettings(view.context)
        mainActivity?.closeCalibrateFragment()
    }

    /**
     * Simulates a tap, so callers go through the same listeners as the on-screen buttons.
     */
    fun clickStart() {
        start.performClick()
    }

    fun clickStop() {
        stop.performClick()
    }

    /**
     * Steps the field by one; like saveCircumference, it throws on text that is not an integer.
     */
    fun incrementCircumference() {
        circumference.text = (circumference.text.toString().toInt()+1).toString()
    }

    fun decrementCircumference() {
        circumference.text = (circumference.text.toString().toInt()-1).toString()
    }

    private fun applyPreset2215() {
        circumference.text = "2215"
    }

    private fun applyPreset2185() {
        circumference.text = "2185"
    }

    private fun applyPreset2170() {
        circumference.text = "2170"
    }

    private fun applyPreset2200() {
        circumference.text = "2200"
    }

    /**
     * The first call starts a run and relabels the start button as cancel. The second call ends
     * the run and, if any ticks arrived, writes 100/ticks × 1000 to the field, so 40 ticks give
     * 2500. Nothing is saved until the stop button is pressed.
     */
    private fun toggleCalibration() {
        if (!isCalibrating) {
            isCalibrating = true
            tickCount = 0
            start.text = getString(R.string.button_cancel)
        } else {
            start.text = getString(R.string.button_start)
            isCalibrating = false
            // A run cancelled before any tick has nothing to divide 100.0 by, so the field keeps
            // its value.
            if (tickCount == 0) return
            newCircumference = 100.0/tickCount
            circumference.text = (newCircumference*1000).toInt().toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.calibrate_fragment, container, false)
        config = ConfigurationManager.getConfiguration()
        mainActivity = activity as? MainActivity

        circumference = view.findViewById(R.id.calibrate_circumference_text)
        // Shows the stored value in thousandths, so 2.2 appears as 2200; toInt drops any remaining
        // fraction.
        circumference.text = (config.wheelCircumference * 1000).toInt().toString()

        start = view.findViewById<Button>(R.id.calibrate_start_button).apply {
            setOnClickListener(CalibrateClickListener(this@CalibrateFragment, 0))
        }
        stop = view.findViewById<Button>(R.id.calibrate_stop_button).apply {
            // This button saves the field's value; it does not end a calibration run.
            setOnClickListener { saveCircumference(view) }
        }
        preset2215 = view.findViewById<Button>(R.id.calibrate_preset_2215_button).apply {
            setOnClickListener(CalibrateClickListener(this@CalibrateFragment, 4))
        }
        preset2185 = view.findViewById<Button>(R.id.calibrate_preset_2185_button).apply {
            setOnClickListener(CalibrateClickListener(this@CalibrateFragment, 3))
        }
        preset2170 = view.findViewById<Button>(R.id.calibrate_preset_2170_button).apply {
            setOnClickListener(CalibrateClickListener(this@CalibrateFragment, 1))
        }
        preset2200 = view.findViewById<Button>(R.id.calibrate_preset_2200_button).apply {
            setOnClickListener(CalibrateClickListener(this@CalibrateFragment, 2))
        }

        return view
    }

    /**
     * What CalibrateClickListener calls: 0 starts or stops a calibration run, the others apply a
     * preset.
     */
    companion object {
        @JvmStatic fun toggleCalibration(fragment: CalibrateFragment) = fragment.toggleCalibration()
        @JvmStatic fun applyPreset2170(fragment: CalibrateFragment) = fragment.applyPreset2170()
        @JvmStatic fun applyPreset2200(fragment: CalibrateFragment) = fragment.applyPreset2200()
        @JvmStatic fun applyPreset2185(fragment: CalibrateFragment) = fragment.applyPreset2185()
        @JvmStatic fun applyPreset2215(fragment: CalibrateFragment) = fragment.applyPreset2215()
    }
}
