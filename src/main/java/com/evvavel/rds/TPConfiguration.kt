/*
 * Declares only a private log tag string scoped to this file.
 */
package com.evvavel.rds

private const val TAG = "TP-CONFIGURATION"
