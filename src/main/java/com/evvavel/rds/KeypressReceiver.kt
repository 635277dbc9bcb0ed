/*
 * Turns remote-control broadcasts into MainActivity actions. Each keypress intent is checked for a
 * series of boolean-style extras, and the first one present picks one action. Lock toggle and left
 * press go to the targeting fragment while it is open. A wheel-tick broadcast from a separate app
 * counts as a wheel tick only when the config enables the wheel sensor.
 */
package com.evvavel.rds

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

class KeypressReceiver(private val activity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != null) {
            when (intent.action) {
                "evvavel.broadcast.keypress" -> {
                    // Only the first extra found in this order is handled, so an intent carrying
                    // both scroll_up and odo_up only scrolls.
                    when {
                        intent.hasExtra("scroll_up") -> activity.handleAction("scroll_up")
                        intent.hasExtra("scroll_down") -> activity.handleAction("scroll_down")
                        // Extra names differ from action names here: odo_up becomes "odo_plus",
                        // and reset_total becomes "reset_odo".
                        intent.hasExtra("odo_up") -> activity.handleAction("odo_plus")
                        intent.hasExtra("odo_down") -> activity.handleAction("odo_minus")
                        intent.hasExtra("reset_total") -> activity.handleAction("reset_odo")
                        intent.hasExtra("reset_partial") -> activity.handleAction("reset_partial_odo")
                        intent.hasExtra("lock_toggle") -> {
                            if (activity.isTargetingOpen) {
                                activity.getTargetingFragment().clickNext()
                            } else {
                                activity.handleAction("lock_toggle")
                            }
                        }

                        intent.hasExtra("right_press_long") -> {
                            activity.openTargetingFragment()
                        }

                        intent.hasExtra("left_press") -> {
                            if (activity.isTargetingOpen)
                                activity.getTargetingFragment().clickPrev()
                        }

                        intent.hasExtra("left_press_long") -> { }
                        intent.hasExtra("down_press") -> { }
                        intent.hasExtra("down_press_long") -> { }
                    }
                }

                "com.carpe_iter.cicontrolapp.wheeltick" -> {
                    Toast.makeText(activity.applicationContext, "Carpe Wheel Tick", Toast.LENGTH_SHORT).show()
                    // The toast appears on every tick, even when the wheel sensor setting ignores
                    // it.
                    if (activity.getConfig().isUseWheelSensor) activity.onWheelTick()
                }
            }
        }
    }
}
