package sqlite

import androidx.room.driver.SupportSQLiteStatement
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteDatabase

class SqliteDriver(val database: SupportSQLiteDatabase): SQLiteConnection {
    override fun prepare(sql: String): SQLiteStatement {
        // Room picks the statement kind by the same SEL/PRA/WIT prefix check.
        return SupportSQLiteStatement.create(database, sql)
    }

    override fun close() {
        database.close()
    }
}
