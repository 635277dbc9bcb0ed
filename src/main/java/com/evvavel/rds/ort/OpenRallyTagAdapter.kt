package com.evvavel.rds.ort

/**
 * Log tag used only within this file; private limits it to this file.
 */
private const val TAG = "TP-ORT-ADAPTER"
