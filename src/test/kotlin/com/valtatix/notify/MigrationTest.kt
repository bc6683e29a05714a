/*
 * Checks that NotifyDatabase.Schema migrations end where create does. A hand-built version 1
 * database holding only a Messages table is migrated to later versions. The tests then compare
 * table layouts, the timing of AfterVersion callbacks, and the data that survives particular
 * steps. The helpers in Sqlite.kt open in-memory drivers, list each table's columns and read raw
 * rows as text.
 */
package com.valtatix.notify

import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.SqlDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MigrationTest {
    /**
     * The column layout of a freshly created database, which every full migration from version 1
     * must match exactly.
     */
    private val created = newDriver().also { NotifyDatabase.Schema.create(it) }.tables()

    /** A version 1 database: it holds the Messages table that version 6 renames. */
    private fun version1(): SqlDriver = newDriver().also {
        // Only Messages exists at version 1; every later table and column comes from the migration
        // steps.
        it.execute(null, "CREATE TABLE Messages (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, topic TEXT NOT NULL, title TEXT NOT NULL)", 0)
    }

    /** A database at [version], built with the tables of that version. */
    private fun databaseAt(version: Long): SqlDriver = version1().also { NotifyDatabase.Schema.migrate(it, 1, version) }

    private fun SqlDriver.sql(vararg statements: String) = statements.forEach { execute(null, it, 0) }

    @Test fun migrateRunsEachStepAndEachCallbackRightAfterItsVersion() {
        val driver = version1()
        val seen = mutableListOf<Pair<Long, List<String>?>>()
        // The callbacks are passed out of order (7, 3, 9), yet the expected list shows they run in
        // version order, each right after its own step. The callback for 9, the target version,
        // does not run, because the list holds only 3 and 7.
        NotifyDatabase.Schema.migrate(
            driver, 1, 9,
            AfterVersion(7) { seen += 7L to it.tables()["Notifications"] },
            AfterVersion(3) { seen += 3L to it.tables()["RegisteredAccounts"] },
            AfterVersion(9) { seen += 9L to null },
        )
        assertEquals(
            listOf(
                3L to listOf("id", "accountId", "publicIdentityKey", "isLimited", "appDomain"),
                7L to listOf("id", "notification_id", "topic", "sent_at", "title", "body", "icon", "url", "type", "isLast"),
            ),
            seen,
        )
        // Once every step has run, the layout equals that of a created database.
        assertEquals(created, driver.tables())
    }

    @Test fun fromVersion8SubscriptionsAreKeptAndNotificationsDropped() {
        val driver = databaseAt(8)
        driver.sql(
            "INSERT INTO ActiveSubscriptions (account, authentication_public_key, expiry, relay_protocol, map_of_scope, notify_topic) VALUES ('eip155:1:0xaaa', 'key', 100, 'irn', '{}', 'topic-1')",
            "INSERT INTO Notifications (notification_id, topic, sent_at, title, body, type) VALUES ('n-1', 'topic-1', 100, 'title', 'body', 'alerts')",
        )
        // Only the last step runs. The subscription survives it with last_notification_id null and
        // reached_end_of_history false, and the Notifications row does not.
        NotifyDatabase.Schema.migrate(driver, 8, 9)
        val db = driver.open()
        val subscription = db.activeSubscriptionsQueries.getAllActiveSubscriptions().executeAsOne()
        assertEquals(listOf("topic-1", null, false), listOf(subscription.notify_topic, subscription.last_notification_id, subscription.reached_end_of_history))
        assertTrue(db.notificationsQueries.getNotificationsByTopic("topic-1").executeAsList().isEmpty())
    }

    @Test fun fromVersion6MessagesBecomeNotificationsAndIsLimitedTurnsIntoAllApps() {
        val driver = databaseAt(6)
        driver.sql(
            "INSERT INTO Messages (topic, title) VALUES ('topic-1', 'kept until version 8')",
            "INSERT INTO RegisteredAccounts (accountId, publicIdentityKey, isLimited) VALUES ('limited', 'key-1', 1), ('open', 'key-2', 0)",
        )
        var renamed: List<List<String?>> = emptyList()
        // Reads right after step 6, because the version 8 test shows that the final step empties
        // Notifications; at this point the Messages row sits under the new table name.
        NotifyDatabase.Schema.migrate(driver, 6, 9, AfterVersion(6) { renamed = it.rows("SELECT topic, title FROM Notifications") })
        assertEquals(listOf(listOf("topic-1", "kept until version 8")), renamed)
        // The flag is inverted: isLimited 1 becomes allApps false and isLimited 0 becomes allApps
        // true.
        assertEquals(
            mapOf("limited" to false, "open" to true),
            driver.open().registeredAccountsQueries.getAllAccounts().executeAsList().associate { it.accountId to it.allApps },
        )
    }

    @Test fun fromVersion4AccountsSharingAnIdentityKeyAreCutToTheNewest() {
        val driver = databaseAt(4)
        // 'old' and 'new' share the identity key 'shared'. After migration only the one inserted
        // later, 'new', remains next to 'other'.
        driver.sql("INSERT INTO RegisteredAccounts (accountId, publicIdentityKey, isLimited) VALUES ('old', 'shared', 0), ('other', 'own', 0), ('new', 'shared', 0)")
        NotifyDatabase.Schema.migrate(driver, 4, 9)
        assertEquals(listOf("other", "new"), driver.open().registeredAccountsQueries.getAllAccounts().executeAsList().map { it.accountId })
    }

    @Test fun aMigratedDatabaseTakesTheSameInsertsAndReadsAsACreatedOne() {
        // A created database and one migrated to 9 take the same writes, so any difference in
        // columns, defaults or the map_of_scope encoding shows up as unequal reads.
        val reads = listOf(newDriver().also { NotifyDatabase.Schema.create(it) }, databaseAt(9)).map { driver ->
            val db = driver.open()
            db.registeredAccountsQueries.insertOrIgnoreAccount("eip155:1:0xaaa", "identity", false, "app.example")
            db.activeSubscriptionsQueries.insertOrAbortActiveSubscribtion("eip155:1:0xaaa", "key", 100, "irn", null, mapOf("alerts" to Triple("alerts", "Alerts", true)), "topic-1", 3)
            db.notificationsQueries.insertOrReplaceNotification("n-1", "topic-1", 100, "title", "body", null, "url", "alerts")
            listOf(
                db.registeredAccountsQueries.getAllAccounts().executeAsList(),
                db.activeSubscriptionsQueries.getAllActiveSubscriptions().executeAsList(),
                db.notificationsQueries.getNotificationsByTopic("topic-1").executeAsList(),
            )
        }
        assertEquals(reads[0], reads[1])
        // Makes sure the subscriptions read is not equal only because both lists are empty.
        assertEquals(1, reads[1][1].size)
    }
}
