package com.evvavel.rds.storage

import androidx.sqlite.SQLiteStatement

// LocalRoadbookDao_Impl binds its values under the short names of a minified build; each name
// below stands for the public call it was made from.

internal fun SQLiteStatement.y(index: Int, value: String) = bindText(index, value)

/**
 * Kotlin resolves this overload by the argument's type: a Long binds through bindLong, an Int
 * through bindInt.
 */
internal fun SQLiteStatement.d(index: Int, value: Long) = bindLong(index, value)

internal fun SQLiteStatement.d(index: Int, value: Int) = bindInt(index, value)

internal fun SQLiteStatement.a(index: Int, value: Double) = bindDouble(index, value)
