package sqlite

import androidx.room.driver.SupportSQLiteStatement
import androidx.sqlite.SQLiteConnection as Connection
import androidx.sqlite.SQLiteStatement as Statement
import androidx.sqlite.db.SupportSQLiteDatabase as Database

class SqliteDriver(val database: Database): Connection {
    override fun prepare(sql: String): Statement {
        // Room picks the statement kind by the same SEL/PRA/WIT prefix check.
        return SupportSQLiteStatement.create(database, sql)
    }

    override fun close() {
        database.close()
    }
}
