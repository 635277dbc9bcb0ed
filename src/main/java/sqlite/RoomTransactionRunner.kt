/*
 * Adapts a SqliteDriver to Room's Transactor: each prepared statement is closed once the caller's
 * function returns, and transactions run on the driver's SupportSQLiteDatabase. Each block gets a
 * Scope whose nested transactions recurse into runInTransaction and whose rollback throws a
 * private exception that the same call turns into its result.
 */
package sqlite

import androidx.room.TransactionScope

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import androidx.room.Transactor
import androidx.room.Transactor.SQLiteTransactionType

class RoomTransactionRunner(val database: SqliteDriver): Transactor {
    val rawConnection: SQLiteConnection
        get() = database

    override suspend fun <R> usePrepared(sql: String, function: (SQLiteStatement) -> R): R {
        return database.prepare(sql).use { statement ->
            function.invoke(statement)
        }
    }

    override suspend fun inTransaction(): Boolean {
        return database.database.inTransaction()
    }

    suspend fun <R> runInTransaction(dataType: SQLiteTransactionType, function: suspend TransactionScope<R>.() -> R): R {
        val connection = database.database
        connection.inTransaction()
        // The type's ordinal picks the begin call: 0 begins read-only, 1 non-exclusive, and 2 a
        // plain beginTransaction.
        when (dataType.ordinal) {
            0 -> connection.beginTransactionReadOnly()
            1 -> connection.beginTransactionNonExclusive()
            2 -> connection.beginTransaction()
            else -> throw NoWhenBranchMatchedException()
        }
        try {
            val select = function(Scope())
            // The transaction is marked successful only on a normal return, so after a rollback or
            // any other throwable, endTransaction in the finally block rolls the work back.
            connection.setTransactionSuccessful()
            return select
        } catch (rollback: RollbackException) {
            // rollback() leaves the transaction unmarked and ends the block with its result.
            @Suppress("UNCHECKED_CAST")
            return rollback.result as R
        } finally {
            connection.endTransaction()
            connection.inTransaction()
        }
    }

    override suspend fun <R> withTransaction(type: SQLiteTransactionType, block: suspend TransactionScope<R>.() -> R): R = runInTransaction(type, block)

    private inner class Scope<T> : TransactionScope<T> {
        override suspend fun <R> usePrepared(sql: String, block: (SQLiteStatement) -> R): R = this@RoomTransactionRunner.usePrepared(sql, block)

        // Nested blocks always request EXCLUSIVE, and a rollback inside one is caught by that
        // inner call, so the outer block carries on.
        override suspend fun <R> withNestedTransaction(block: suspend TransactionScope<R>.() -> R): R =
            runInTransaction(SQLiteTransactionType.EXCLUSIVE, block)

        override suspend fun rollback(result: T): Nothing = throw RollbackException(result)
    }

    private class RollbackException(val result: Any?) : Throwable()
}
