package com.evvavel.rds

private const val TAG = "TP-ROADBOOK-LIBRARY"

/**
 * Starts empty until setSessionId is called; kept only in memory for the life of the process.
 */
private var sessionId: String=""

fun getSessionId(): String = sessionId

fun setSessionId(value: String) {
    sessionId = value
}
