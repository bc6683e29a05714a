package com.valtatix.notify

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.valtatix.notify.common.storage.data.dao.ActiveSubscriptions
import com.valtatix.notify.example.MapOfScopeAdapter

/**
 * Each call opens its own empty in-memory database, so drivers never share rows.
 */
fun newDriver(): SqlDriver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY)

/**
 * This uses the example's scope adapter, so map_of_scope is read the way the example writes it.
 */
fun SqlDriver.open(): NotifyDatabase = NotifyDatabase(this, ActiveSubscriptions.Adapter(MapOfScopeAdapter))

/** Each table of the database with its columns, in declaration order. */
fun SqlDriver.tables(): Map<String, List<String>> = rows(
    "SELECT m.name, p.name FROM sqlite_master m JOIN pragma_table_info(m.name) p " +
        "WHERE m.type = 'table' AND m.name NOT LIKE 'sqlite_%' ORDER BY m.name, p.cid"
).groupBy({ it[0]!! }, { it[1]!! })

/** The first [columns] columns of each row, as text. */
fun SqlDriver.rows(sql: String, columns: Int = 2): List<List<String?>> = executeQuery(null, sql, { cursor ->
    QueryResult.Value(buildList { while (cursor.next().value) add(List(columns) { cursor.getString(it) }) })
}, 0).value
