package sqlite

import connection.BatteryClickListener
import connection.KeypadClickListener

import driver.Connection

import androidx.room.D_2
import androidx.room.E_2

class RoomTransactionRunner(val database: SqliteDriver): E_2, BatteryClickListener {
    override val sqliteDriver: Connection
        get() = database

    override suspend fun <R> a(dir: String, function: (Statement) -> R): R {
        // use closes the prepared statement after the function returns or throws.
        return database.prepare(dir).use { statement ->
            function.invoke(statement)
        }
    }

    override suspend fun c(): Boolean {
        return database.database.inTransaction()
    }

    suspend fun <R> runInTransaction(dataType: D_2, function: suspend (KeypadClickListener) -> R): R {
        val connection = database.database
        connection.inTransaction()
        // Ordinal 0 starts a deferred transaction, 1 an immediate one and 2 a plain
        // beginTransaction; any other ordinal throws before a transaction opens.
        when (dataType.ordinal) {
            0 -> connection.beginDeferredTransaction()
            1 -> connection.beginImmediateTransaction()
            2 -> connection.beginTransaction()
            else -> throw common.BatteryClickListener(0)
        }
        try {
            val select = function(KeypadClickListener(this, 1))
            // The transaction is marked successful only if the function returns normally.
            connection.setTransactionSuccessful()
            return select
        } finally {
            // The transaction is always ended, even when the function throws, in which case it
            // ends unmarked.
            connection.endTransaction()
            connection.inTransaction()
        }
    }

    override suspend fun <R> d(dataType: D_2, function: suspend (KeypadClickListener) -> R): R = runInTransaction(dataType, function)
}
