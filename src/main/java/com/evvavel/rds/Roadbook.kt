/*
 * Declares only a private log tag, visible within this file.
 */
package com.evvavel.rds

private const val TAG = "TP-ROADBOOK"
