package com.evvavel.rds

private const val TAG = "TP-RB_DETAIL"

/**
 * Process-wide holder shared by every caller in this package.
 */
var currentRbId: String? = null
