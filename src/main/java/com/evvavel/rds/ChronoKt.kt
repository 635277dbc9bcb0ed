/*
 * Holds two private file-level constants: a log tag and a one-second value.
 */
@file:JvmName("ChronoKt")

package com.evvavel.rds

private const val TAG = "TP-CHRONO"

private const val oneSecond = 1000
