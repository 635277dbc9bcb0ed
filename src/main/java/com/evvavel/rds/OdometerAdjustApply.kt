/*
 * Subtracts the configured adjustment lock from the current lock, then refreshes the dashboard.
 */
package com.evvavel.rds

internal fun MainActivity.applyOdometerAdjust() {
    setLock(getLock() - getConfig().odoAdjustmentLock)
    refreshDashboard(false)
}
