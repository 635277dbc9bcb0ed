/*
 * Shows a long toast with the battery voltage, given in millivolts and printed in volts to two
 * decimals. On API 28 and later, while charging, it adds the BatteryManager's estimate of the
 * charge time left, split into hours and minutes.
 */
package com.evvavel.rds

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.view.View
import android.widget.Toast

class BatteryClickListener(private val isCharging: Boolean, private val context: MainActivity, private val voltage: Int): View.OnClickListener{
    override fun onClick(view: View?) {
        var timeString = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isCharging) {
            val mBatteryManager =
                context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            val chargeTimeRemaining = (mBatteryManager.computeChargeTimeRemaining() / 1000)
            val chargeHour = (chargeTimeRemaining / 3600)
            val chargeMin = (((chargeTimeRemaining) % 3600) / 60)
            // computeChargeTimeRemaining gives -1 when it has no estimate, and -1 / 1000 is 0, so
            // this branch is taken. A real estimate such as 5,430,000 ms becomes 5430 s, then 1 h
            // and 1830 / 60 = 30 min, shown as "1h 30m".
            timeString = if (chargeHour <= 0 && chargeMin <= 0) {
                "Charging very slowly..."
            } else {
                "Charge time: " + chargeHour + "h " + chargeMin + "m"
            }
        }
        val bvMessage = "Voltage: ${String.format("%.2f", voltage / 1000.0)}v $timeString"
        val toast = Toast.makeText(context.applicationContext, bvMessage, Toast.LENGTH_LONG)
        toast.show()
    }
}
