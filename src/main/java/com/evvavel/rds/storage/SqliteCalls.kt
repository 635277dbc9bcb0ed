package com.evvavel.rds.storage

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

// The hand-kept DAO code calls androidx.sqlite and Room under the short names of a minified build;
// each name below stands for the public call it was made from.

internal fun SQLiteConnection.L(sql: String): SQLiteStatement = prepare(sql)

internal fun SQLiteStatement.y(index: Int, value: String) = bindText(index, value)

internal fun SQLiteStatement.d(index: Int, value: Long) = bindLong(index, value)

internal fun SQLiteStatement.d(index: Int, value: Int) = bindInt(index, value)

internal fun SQLiteStatement.a(index: Int, value: Double) = bindDouble(index, value)

internal fun SQLiteStatement.F(): Boolean = step()

internal fun SQLiteStatement.x(index: Int): Long = getLong(index)

internal fun SQLiteStatement.f(index: Int): String = getText(index)

internal fun SQLiteStatement.r(index: Int): Double = getDouble(index)

internal object g_2 {
  fun o(statement: SQLiteStatement, name: String): Int = getColumnIndexOrThrow(statement, name)
}
