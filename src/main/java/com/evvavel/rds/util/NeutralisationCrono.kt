/*
 * Runs a one-second countdown on a TextView and sends each remaining time to an optional ChromoX
 * device. initialize must come first, since it binds the view and loads the looks that start and
 * each tick apply. While running is true, each tick stores the remaining milliseconds, redraws
 * HH:MM:SS and switches to the red warning look in the final minute. At the end the listener is
 * called and stop cancels the timer and resets the shared state.
 */
package com.evvavel.rds.util

import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.evvavel.rds.ConfigurationManager
import com.evvavel.rds.R
import com.evvavel.rds.TPConfiguration
import com.evvavel.rds.smartTrips.ChromoX

/**
 * One second in milliseconds, used as the tick interval and as the divisor for the time fields.
 */
private const val oneSecond = 1000.toLong()

class NeutralisationCrono {
    lateinit var view: TextView
    private val config: TPConfiguration
    private var cdt: CountDownTimer? = null
    var listener: (() -> Unit)? = null
    var target: Long = 0
    var neutralizationETA = 0L
    var needsResync: Boolean = false
    private var running = false

    /**
     * Indicates if the neutralisation timer should be running.
     */
    val isRunning: Boolean get() = running

    var red: Drawable? = null
        private set
    var purple: Drawable? = null
        private set
    var white = 0
        private set
    var black = 0
        private set
    private var btDevice: ChromoX? = null
    private var mainHandler: Handler? = null

    init {
        config = ConfigurationManager.getConfiguration()
    }

    private fun updateCountdownText() {
        // Example: 3,725,000 ms gives 3725 s % 60 = 5, 62 min % 60 = 2 and 1 h, shown as
        // "01:02:05"; hours wrap at 24.
        var sec: Long = (neutralizationETA / oneSecond) % 60
        var min: Long = (neutralizationETA / (60 * oneSecond)) % 60
        val hr: Long = (neutralizationETA / (60 * 60 * oneSecond)) % 24

        val secStr = if (sec < 10) "0$sec" else sec.toString()
        val minStr = if (min < 10) "0$min" else min.toString()
        val hrStr = if (hr < 10) "0$hr" else hr.toString()


        view.text = "$hrStr:$minStr:$secStr"

    }

    /**
     * Binds the countdown view and device and loads the display colours.
     */
    fun initialize(viewRef: TextView, btDevice: ChromoX?) {
        view = viewRef
        this.btDevice = btDevice

        purple = ContextCompat.getDrawable(view.context, R.drawable.countdown_highlighted)
        red = ContextCompat.getDrawable(view.context, R.drawable.countdown_warning)
        white = ContextCompat.getColor(view.context, R.color.white_generic)
        black = ContextCompat.getColor(view.context, R.color.black_generic)
        mainHandler = Handler(Looper.getMainLooper())
    }

    fun start(target: Long) {
        view.background = purple
        view.setTextColor(black)

        // target is a duration in milliseconds; Android's CountDownTimer delivers onTick and
        // onFinish through a Handler on the calling thread's looper, so start must run on a looper
        // thread.
        cdt = object : CountDownTimer(target, oneSecond) {
            override fun onTick(millisUntilFinished: Long) {
                // If we explicitly stopped the
                // countdown, don't keep updating
                if (!running) {
                    return
                }

                btDevice?.sendTimestamp(millisUntilFinished, true)

                neutralizationETA = millisUntilFinished

                updateCountdownText()
                // 60000 ms is one minute: 61000 keeps purple with black text, 60000 switches to
                // red with white text; each look is applied only when the view does not already
                // show it.
                if (neutralizationETA <= 60000 && (view.background != this@NeutralisationCrono.red || view.currentTextColor != this@NeutralisationCrono.white)
                ) {
                    view.background = this@NeutralisationCrono.red
                    view.setTextColor(this@NeutralisationCrono.white)
                } else if (neutralizationETA > 60000 && (view.background != this@NeutralisationCrono.purple || view.currentTextColor != this@NeutralisationCrono.black)
                ) {
                    view.background = this@NeutralisationCrono.purple
                    view.setTextColor(this@NeutralisationCrono.black)
                }
            }

            override fun onFinish() {
                updateCountdownText()
                neutralizationETA = 0

                // The listener runs before stop, so it still sees running as true.
                listener?.invoke()
                stop()
            }
        }

        cdt!!.start()
        running = true
    }

    /**
     * Stops the countdown timer.
     */
    fun stop() {
        // Before any start cdt is null and only the state fields are reset.
        if (cdt != null)
            cdt!!.cancel()

        needsResync = false
        running = false
        neutralizationETA = 0
    }

}
