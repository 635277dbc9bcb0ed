package com.evvavel.rds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Coroutine body for MainActivity.wheelTick.
// Runs on Dispatchers.IO and checks wheel idle.
internal suspend fun MainActivity.wheelTickBody() {
    withContext(Dispatchers.IO) {
        // Check if wheel stopped: wait for one wheel turn at the minimum speed (never below 4),
        // then reset the speed if no new tick arrived in the meantime
        val coolTime =
            config.getWheelCircumference() * 3.6 / config.getMinSpeed().coerceAtLeast(4)
        delay((coolTime * 1000).toLong())
        val diff = (System.currentTimeMillis() - lastWheelTick).toDouble()
        // If a tick arrived during the delay, diff is shorter than coolTime and the speed is kept.
        if (diff / 1000 > coolTime) {
            resetSpeed()
            refreshDashboard(false)
        }
    }
}
