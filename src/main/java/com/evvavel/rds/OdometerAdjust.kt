/*
 * Waits twice odoAdjustmentSpeed milliseconds, then applies the odometer adjustment on the main
 * thread.
 */
package com.evvavel.rds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.odometerAdjust() {
    delay(2L * getConfig().odoAdjustmentSpeed)
    withContext(Dispatchers.Main) {
        applyOdometerAdjust()
    }
}
