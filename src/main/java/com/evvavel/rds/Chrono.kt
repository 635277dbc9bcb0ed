/*
 * Keeps an elapsed-time count at one-second resolution for a TextView, advanced by a Runnable that
 * reposts itself on the main looper every 1000 ms. bind must run first, because every control
 * method uses the lateinit mainHandler, and start and stop also touch the lateinit view without a
 * guard. Each tick adds 1000 ms only while running and not paused, reapplies the active background
 * and text colour, redraws HH:MM:SS and forwards the count to the optional ChromoX device. pause
 * only halts ticking, while stop also sets the inactive background and clears the start time.
 */
package com.evvavel.rds

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evvavel.rds.smartTrips.ChromoX

class Chrono {

    var elapsedTime: Long = 0
    var running = false
    /**
     * Wall-clock milliseconds at the last start; stop sets it back to 0.
     */
    var beguz: Long = 0
    lateinit var view: TextView
    var gold: Drawable? = null
        private set
    private var inactive: Drawable? = null
    var black: Int = 0
        private set
    var paused: Boolean = false
    /**
     * Only stop changes this flag in this class, clearing it.
     */
    var needsResync: Boolean = false

    lateinit var mainHandler: Handler

    var btDevice: ChromoX? = null
        private set

    val isRunningNow: Boolean
        get() = running

    /**
     * toInt keeps the low 32 bits, so counts above Int.MAX_VALUE milliseconds wrap to negative
     * values.
     */
    val elapsedTimeAsInt: Int
        get() = elapsedTime.toInt()

    // What the saved state keeps of the chrono (SaveStatePersistentBody): the count, whether it
    // runs, when it was started (beguz) and whether it is paused (stored as chronoPaused).
    fun getTime(): Long = elapsedTime

    fun isRunning(): Boolean = running

    fun getStartTime(): Long = beguz

    fun isEnded(): Boolean = paused

    private val updateTextTask = object : Runnable {
        override fun run() {

            // A tick while running is false, as after resume without start, still redraws and
            // sends but adds nothing.
            if (running && !paused) {
                elapsedTime += 1000L

            }

            if (view.background != gold) view.background = gold
            if (view.currentTextColor != black) view.setTextColor(black)

            updateDisplay()
            btDevice?.sendTimestamp(elapsedTime, false)

            // Reposting from inside run keeps the loop alive, and removeCallbacks in pause,
            // resume, start and stop is the only thing that ends or restarts it.
            mainHandler.postDelayed(this, 1000L)
        }

    }

    fun resetElapsed() {
        elapsedTime = 0
        if (::view.isInitialized) updateDisplay()
    }

    fun bind(viewRef: TextView, btDevice: ChromoX?) {
        this.btDevice = btDevice

        this.view = viewRef
        this.gold = ContextCompat.getDrawable(this.view.context, R.drawable.chrono_background)
        this.black = ContextCompat.getColor(this.view.context, R.color.colorPrimary)
        this.inactive = ContextCompat.getDrawable(this.view.context, R.drawable.chrono_background_inactive)

        this.mainHandler = Handler(Looper.getMainLooper())
    }

    fun pause() {
        this.paused = true
        mainHandler.removeCallbacks(updateTextTask)
    }

    fun start() {
        // start always counts from zero and queues the first tick at once rather than after a
        // second.
        resetElapsed()
        // As in resume, removing first keeps a single ticking loop when start comes while running.
        mainHandler.removeCallbacks(updateTextTask)
        mainHandler.post(updateTextTask)
        running = true
        beguz = System.currentTimeMillis()
        paused = false
        this.view.background = this.gold
        this.view.setTextColor(this.black)
    }

    fun resume() {
        this.paused = false

        if (::view.isInitialized && this.view.background != this.gold) {
            this.view.background = this.gold
        }
        if (::view.isInitialized && this.view.currentTextColor != this.black) {
            this.view.setTextColor(this.black)
        }

        mainHandler.removeCallbacks(updateTextTask)
        mainHandler.post(updateTextTask)
    }

    fun stop() {
        mainHandler.removeCallbacks(updateTextTask)
        running = false
        needsResync = false
        beguz = 0

        this.view.background = this.inactive
        this.view.setTextColor(this.black)
    }

    fun setElapsedTimeAndUpdate(elapsed: Long) {
        this.elapsedTime = elapsed
        if (::view.isInitialized) this.updateDisplay()
    }


    fun updateDisplay() {
        if (!::view.isInitialized) return

        val millis = this.elapsedTime
        // Example: 3725000 ms is 3725 s, giving seconds 5, minutes 2 and hours 1, shown as
        // 01:02:05; hours wrap at 24, so 25 hours show as 01.
        var seconds = (millis / 1000) % 60
        var minutes = ((millis / (1000 * 60)) % 60)
        var hours = ((millis / (1000 * 60 * 60)) % 24)

        val secondsStr = if (seconds < 10) "0$seconds" else "" + seconds
        val minutesStr = if (minutes < 10) "0$minutes" else "" + minutes
        val hoursStr = if (hours < 10) "0$hours" else "" + hours

        this.view.text  = "$hoursStr:$minutesStr:$secondsStr"
    }

    /**
     * Unlike updateDisplay, this also restores the active colours, and it does nothing before
     * bind.
     */
    fun refreshDisplay() {
        if (::view.isInitialized) {
            this.view.setTextColor(black)
            this.view.background = gold
            updateDisplay()
        }
    }
}
