/*
 * Declares only a file-private log tag for the adapter package.
 */
package com.evvavel.rds.adapter

private const val TAG = "TP-WPLIST-ADAPTER"
