package sqlite

import db.Database
import driver.Connection
import java.util.Locale

class SqliteDriver(val database: Database): Connection {
    override fun prepare(sql: String): Statement {
        val database = database
        // Trimming only affects the prefix check; both statement kinds get the original text.
        val trimmed = sql.trim()
        // Text shorter than three characters, or with any other prefix, becomes an ExecStatement.
        if (trimmed.length >= 3) {
            // Locale.ROOT keeps the upper-casing independent of the device language.
            val sql_ = trimmed.substring(0, 3).uppercase(Locale.ROOT)
            // Statements that return rows.
            if (sql_ == "SEL" || sql_ == "PRA" || sql_ == "WIT") {
                val statement = QueryStatement(database, sql)
                // Query statements start with no bindings of any type.
                statement.bindingTypes = intArrayOf()
                statement.longBindings = longArrayOf()
                statement.doubleBindings = doubleArrayOf()
                statement.stringBindings = emptyArray()
                statement.blobBindings = emptyArray()
                return statement
            }
        }
        return ExecStatement(database, sql)
    }

    override fun close() {
        database.close()
    }
}
