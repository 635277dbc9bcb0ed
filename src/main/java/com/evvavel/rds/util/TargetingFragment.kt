/*
 * Shows one roadbook waypoint at a time, with its number, name, type icon and validation status,
 * and steps to neighbouring waypoints through the prev and next buttons. The waypoint list comes
 * from the hosting MainActivity when the view is created. The first waypoint shown is the one
 * whose number came in the "currentTarget" argument, or else the first in the list. A keep-alive
 * timer closes the fragment through the activity once no step has happened for keepAlive
 * milliseconds. Every waypoint displayed is also passed back to the activity as its next target.
 */
package com.evvavel.rds.util

import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.evvavel.rds.ConfigurationManager
import com.evvavel.rds.MainActivity
import com.evvavel.rds.R
import com.evvavel.rds.RoadbookWaypoint
import com.evvavel.rds.TPConfiguration

import java.util.Calendar
import java.util.Locale

private const val ARG_PARAM1 = "currentTarget"

class TargetingFragment : Fragment() {
    /**
     * Set from the arguments in onCreate; it stays null when no arguments were given.
     */
    private var currentTargetNumber: Int? = null
    private var wpList: List<RoadbookWaypoint>? = null
    private lateinit var config: TPConfiguration

    private var target: RoadbookWaypoint? = null
    private var timer: CountDownTimer? = null

    /**
     * Idle time in milliseconds before the fragment closes itself; both timer callbacks compare
     * the time since lastClickTime against it.
     */
    private var keepAlive: Long = 2900

    private var lastClickTime: Long = 0
    private lateinit var wptNumber : TextView
    private lateinit var wptName : TextView
    private lateinit var wptIcon : ImageView
    private lateinit var wptStatus : TextView
    lateinit var prev : ImageView
    lateinit var next : ImageView

    /**
     * Assumes waypoint numbers run from 1 to the list size without gaps, because the successor of
     * any number below the size must be found for the non-null assertion. At the last waypoint
     * nothing moves, but the idle clock is still reset.
     */
    fun goToNextWaypoint() {
        lastClickTime = System.currentTimeMillis()

        if (target!!.number < wpList!!.size) {
            showWaypoint(wpList?.find { it.number == target!!.number + 1 }!!)
        }
    }

    fun goToPreviousWaypoint() {
        lastClickTime = System.currentTimeMillis()

        if (target!!.number > 1) {
            showWaypoint(wpList?.find { it.number == target!!.number - 1 }!!)
        }
    }

    /**
     * Performs a click on the view, so a step triggered from code goes through the same listener
     * as a tap.
     */
    fun clickPrev() {
        prev.performClick()
    }

    fun clickNext() {
        next.performClick()
    }

    /**
     * Sets target before drawing, so later prev and next steps start from this waypoint. For the
     * status, found wins over dismissed, and dismissed wins over not validated.
     */
    fun showWaypoint(wp: RoadbookWaypoint) {

        target = wp

        wptNumber.text = target!!.number.toString()
        wptName.text = target!!.wpName
        wptIcon.setImageDrawable(getDrawable((activity as? MainActivity)!!.applicationContext, config.getWpTypeIconRes(target!!.type)))
        if (target!!.found) {
            val timestamp = target!!.validationTs
            // A zero timestamp shows the manual label instead of a time.
            val text:String = if(timestamp == 0L) {
                (activity as? MainActivity)!!.applicationContext.getString(R.string.manual)
            } else {
                // Uses local time and zero-pads each field, so 9 h 5 min 3 s shows "09:05:03".
                with(Calendar.getInstance(Locale.getDefault())) {
                    timeInMillis = timestamp
                    val hour = get(Calendar.HOUR_OF_DAY).toString()
                    val minutes = get(Calendar.MINUTE).toString()
                    val seconds = get(Calendar.SECOND).toString()

                    "${if (hour.length == 1) "0$hour" else hour}:${if (minutes.length == 1) "0$minutes" else minutes}:${if (seconds.length == 1) "0$seconds" else seconds}"
                }
            }

            wptStatus.text = "Validated at $text"
            wptStatus.background = getDrawable((activity as? MainActivity)!!.applicationContext, R.drawable.shape_bg_green_light_ew)
            wptStatus.setTextColor((getColor((activity as? MainActivity)!!.applicationContext, R.color.white)))
        } else if (target!!.dismissed) {
            wptStatus.text = "Missed"
            wptStatus.background = getDrawable((activity as? MainActivity)!!.applicationContext, R.drawable.shape_bg_red_ew)
            wptStatus.setTextColor((getColor((activity as? MainActivity)!!.applicationContext, R.color.white)))
        } else {
            wptStatus.text = "Not validated"
            wptStatus.background = getDrawable((activity as? MainActivity)!!.applicationContext, R.drawable.shape_bg_dark_teal_ew)
            wptStatus.setTextColor((getColor((activity as? MainActivity)!!.applicationContext, R.color.cyan)))
        }

        (activity as? MainActivity)?.setNextTarget(target!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt gives 0 when the key is missing, so unless some waypoint is numbered 0 the
            // first waypoint is used.
            currentTargetNumber = it.getInt(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_targeting, container, false)

        prev = rootView.findViewById(R.id.fragTarting_ivPrev)
        next = rootView.findViewById(R.id.fragTarting_ivNext)
        wptNumber = rootView.findViewById(R.id.fragTarting_tvWptNumber)
        wptName = rootView.findViewById(R.id.fragTarting_tvWptName)
        wptIcon = rootView.findViewById(R.id.fragTarting_ivWptType)
        wptStatus = rootView.findViewById(R.id.fragTarting_tvWptStatus)

        config = ConfigurationManager.getConfiguration()

        wpList = (activity as? MainActivity)?.waypoints

        // Requires the activity to supply a list; if the list is empty, target stays null and
        // nothing is shown.
        if (wpList!!.isNotEmpty()) {
            target = wpList?.firstOrNull { currentTargetNumber != null && it.number == currentTargetNumber }
            if (target == null)
                target = wpList?.first()
        }

        lastClickTime = System.currentTimeMillis()
        // onTick closes the fragment early once the idle time reaches keepAlive, and onFinish
        // restarts the timer while the user is still active. For example, with keepAlive at 2900,
        // a step 1000 ms before finish gives 1000 < 2900, so the timer runs another 2900 ms.
        timer = object: CountDownTimer(keepAlive, 1000) {
            override fun onFinish() {
                if (System.currentTimeMillis() - lastClickTime < keepAlive)
                    start()
                else {
                    (activity as? MainActivity)?.closeTargetingFragment()
                    cancel()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                if (System.currentTimeMillis() - lastClickTime >= keepAlive) {
                    (activity as? MainActivity)?.closeTargetingFragment()
                    cancel()
                }
            }
        }
        timer!!.start()

        if (target != null)
            showWaypoint(target!!)


        prev.setOnClickListener(TargetingClickListener(this, 0))
        next.setOnClickListener(TargetingClickListener(this, 1))



        return rootView
    }
}
