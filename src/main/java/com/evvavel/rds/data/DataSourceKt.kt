/*
 * Declares only a file-private log tag for the data package.
 */
package com.evvavel.rds.data

private const val TAG = "TP-DATASOURCE"
