/*
 * Runs a countdown in one-second steps and shows the remaining whole seconds in a bound text view.
 * The container is made visible when a countdown starts and hidden when it stops. bindViews must
 * run before startCountdown or stopCountdown, because both touch the lateinit views. When the time
 * runs out, the countdown is stopped first and then the optional listener is invoked.
 */
package com.evvavel.rds.util

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.math.ceil

private const val oneSecond: Long = 1000
class StopCrono {

    /**
     * Runs once per countdown that finishes; calling stopCountdown directly does not run it.
     */
    var listener: (() -> Unit)? = null

    var stopETA = 0L

    lateinit var tvView: TextView
    lateinit var clView: ConstraintLayout
    private var cdt: CountDownTimer? = null

    private var mainHandler: Handler? = null

    fun bindViews(tv_view: TextView, cl_view: ConstraintLayout) {

        tvView = tv_view
        clView = cl_view

        mainHandler = Handler(Looper.getMainLooper())
    }

    var isRunning = false
        private set

    fun startCountdown(countDown: Long) {

        // A countdown still running is replaced, so it neither updates the display nor finishes.
        cdt?.cancel()
        clView.visibility = ConstraintLayout.VISIBLE

        cdt = object : CountDownTimer(countDown, oneSecond) {

            override fun onTick(millisUntilFinished: Long) {
                stopETA = millisUntilFinished
                updateDisplay()
            }

            override fun onFinish() {
                stopETA = 0L
                updateDisplay()
                // Stopping before the listener hides the view and clears isRunning, and leaves
                // running a countdown the listener starts.
                stopCountdown()
                listener?.invoke()
            }
        }.start()

        isRunning = true
    }

    fun stopCountdown() {

        isRunning = false
        stopETA = 0L

        clView.visibility = ConstraintLayout.GONE

        cdt?.cancel()
    }

    private fun updateDisplay() {
        // Rounds up, so 2001 ms left shows 3 and 1 ms shows 1; only 0 shows 0.
        tvView.text = ceil(stopETA.toDouble() / oneSecond.toDouble()).toInt().toString()
    }
}
