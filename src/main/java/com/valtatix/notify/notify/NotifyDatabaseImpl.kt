/*
 * Declares the SQL database object for notify storage and the schema that builds or upgrades its
 * tables. The class passes one SqlDriver both to its TransacterImpl base and to three query
 * holders, so transactions and queries share that driver. The nested Schema object has two paths.
 * For a new install, create builds the version 9 tables directly. For an existing database,
 * migrate splits the requested version range at each AfterVersion callback, and migrateInternal
 * applies the numbered upgrade steps between those points. Within one migrateInternal call, the
 * steps run in ascending order, and a step runs only when the requested range crosses it.
 */
package com.valtatix.notify.notify

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.valtatix.notify.NotifyDatabase
import com.valtatix.notify.common.storage.data.dao.ActiveSubscriptions
import com.valtatix.notify.common.storage.data.dao.ActiveSubscriptionsQueries
import com.valtatix.notify.common.storage.data.dao.NotificationsQueries
import com.valtatix.notify.common.storage.data.dao.RegisteredAccountsQueries

/**
 * Every query holder gets the same driver that TransacterImpl uses for transactions.
 * ActiveSubscriptionsAdapter goes only to activeSubscriptionsQueries.
 */
internal class NotifyDatabaseImpl(
    driver: SqlDriver,
    ActiveSubscriptionsAdapter: ActiveSubscriptions.Adapter,
) : TransacterImpl(driver), NotifyDatabase {
  public override val activeSubscriptionsQueries: ActiveSubscriptionsQueries =
      ActiveSubscriptionsQueries(driver, ActiveSubscriptionsAdapter)

  public override val notificationsQueries: NotificationsQueries = NotificationsQueries(driver)

  public override val registeredAccountsQueries: RegisteredAccountsQueries =
      RegisteredAccountsQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // This number must equal the target of the highest step in migrateInternal. The last block
    // upgrades 8 to 9, so a database already at 9 triggers no step. Raising this number needs a
    // new step block and matching changes in create.
    override val version: Long
      get() = 9

    // Builds a new database directly at version 9 instead of replaying the migrations. These three
    // tables have the same columns that the migration steps leave behind, so a new install and an
    // upgraded one end with the same shape. RequestedSubscriptions is dropped at step 2, so it is
    // not created here.
    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      driver.execute(
          identifier = null,
          sql = """
          |CREATE TABLE ActiveSubscriptions (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    account TEXT NOT NULL,
          |    authentication_public_key TEXT NOT NULL,
          |    expiry INTEGER NOT NULL,
          |    relay_protocol TEXT NOT NULL,
          |    relay_data TEXT DEFAULT NULL,
          |    map_of_scope TEXT NOT NULL,
          |    notify_topic TEXT UNIQUE NOT NULL,
          |    requested_subscription_id INTEGER UNIQUE DEFAULT NULL,
          |    last_notification_id TEXT DEFAULT NULL,
          |    reached_end_of_history INTEGER DEFAULT 0 NOT NULL
          |)
          """.trimMargin(),
          parameters = 0,
      )
      driver.execute(
          identifier = null,
          sql = """
          |CREATE TABLE Notifications (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    notification_id TEXT UNIQUE NOT NULL,
          |    topic TEXT NOT NULL,
          |    sent_at INTEGER NOT NULL,
          |    title TEXT NOT NULL,
          |    body TEXT NOT NULL,
          |    icon TEXT,
          |    url TEXT,
          |    type TEXT NOT NULL
          |)
          """.trimMargin(),
          parameters = 0,
      )
      driver.execute(
          identifier = null,
          sql = """
          |CREATE TABLE RegisteredAccounts (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    accountId TEXT UNIQUE NOT NULL,
          |    publicIdentityKey TEXT UNIQUE NOT NULL,
          |    allApps INTEGER NOT NULL,
          |    appDomain TEXT DEFAULT NULL,
          |    notifyServerWatchTopic TEXT DEFAULT NULL,
          |    notifyServerAuthenticationKey TEXT DEFAULT NULL
          |)
          """.trimMargin(),
          parameters = 0,
      )
      return QueryResult.Unit
    }

    // Splits the range at each callback whose afterVersion lies in oldVersion..newVersion-1. For
    // each one, it migrates up to afterVersion+1, runs the callback block, then continues.
    // Example: old 3, new 9, one callback at 5. First, migrateInternal(3, 6) runs steps 3, 4 and
    // 5. Next, the block sees the version 6 tables. Then migrateInternal(6, 9) runs steps 6, 7 and
    // 8. A callback at 2 or at 9 is filtered out and never runs.
    override fun migrate(
        driver: SqlDriver,
        oldVersion: Long,
        newVersion: Long,
        vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      // Remembers where the previous segment stopped, so each migrateInternal call starts where
      // the last one ended and no step repeats. Two callbacks with the same afterVersion both run
      // their blocks; the second follows a migrateInternal call with an empty range, which applies
      // nothing.
      var lastVersion = oldVersion
      // The sort is needed. If callbacks at 7 and then 4 arrived unsorted, lastVersion would move
      // back from 8 to 5, and the final call would rerun steps 5 to 8.
      callbacks
          .filter { it.afterVersion in oldVersion..(newVersion - 1) }
          .sortedBy { it.afterVersion }
          .forEach { callback ->
            migrateInternal(
                    driver = driver,
                    oldVersion = lastVersion,
                    newVersion = callback.afterVersion + 1,
                )
                .also { callback.block(driver) }
            lastVersion = callback.afterVersion + 1
          }
      // Runs the steps after the last callback. With no callbacks, this is the only call and it
      // covers the whole range.
      if (lastVersion < newVersion) {
        migrateInternal(
            driver = driver,
            oldVersion = lastVersion,
            newVersion = newVersion,
        )
      }
      return QueryResult.Unit
    }

    // Each if-block is one upgrade step from k to k+1 and runs when oldVersion <= k < newVersion.
    // The blocks are checked in ascending order, so later steps see the tables that earlier steps
    // made. Example: (4, 6) runs only the steps for 4 and 5. When oldVersion >= newVersion, no
    // block runs.
    fun migrateInternal(
        driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
    ): QueryResult.Value<Unit> {
      // Step 1 to 2 drops and recreates both subscription tables, so their rows are discarded. IF
      // EXISTS lets the drops run whether or not RequestedSubscriptions, ActiveSubscriptions,
      // Proposal or PendingRegisterRequests are present. This ActiveSubscriptions still has
      // dapp_generated_public_key, which step 5 removes.
      if (oldVersion <= 1 && newVersion > 1) {
        driver.execute(
            identifier = null,
            sql = """DROP TABLE IF EXISTS RequestedSubscriptions""",
            parameters = 0,
        )
        driver.execute(
            identifier = null,
            sql = """DROP TABLE IF EXISTS ActiveSubscriptions""",
            parameters = 0,
        )
        driver.execute(
            identifier = null,
            sql = """DROP TABLE IF EXISTS Proposal""",
            parameters = 0,
        )
        driver.execute(
            identifier = null,
            sql = """DROP TABLE IF EXISTS PendingRegisterRequests""",
            parameters = 0,
        )
        driver.execute(
            identifier = null,
            sql = """
            |CREATE TABLE RequestedSubscriptions (
            |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    request_id INTEGER UNIQUE NOT NULL,
            |    subscribe_topic TEXT NOT NULL,
            |    account TEXT NOT NULL,
            |    authentication_public_key TEXT NOT NULL,
            |    map_of_scope TEXT NOT NULL,
            |    response_topic TEXT UNIQUE NOT NULL,
            |    expiry INTEGER NOT NULL,
            |    UNIQUE(subscribe_topic, account)
            |)
            """.trimMargin(),
            parameters = 0,
        )
        driver.execute(
            identifier = null,
            sql = """
            |CREATE TABLE ActiveSubscriptions (
            |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    account TEXT NOT NULL,
            |    authentication_public_key TEXT NOT NULL,
            |    expiry INTEGER NOT NULL,
            |    relay_protocol TEXT NOT NULL,
            |    relay_data TEXT DEFAULT NULL,
            |    map_of_scope TEXT NOT NULL,
            |    dapp_generated_public_key TEXT NOT NULL,
            |    notify_topic TEXT UNIQUE NOT NULL,
            |    requested_subscription_id INTEGER UNIQUE DEFAULT NULL
            |)
            """.trimMargin(),
            parameters = 0,
        )
      }
      // Step 2 to 3 drops RequestedSubscriptions, which is not recreated. It first creates
      // RegisteredAccounts with isLimited and a publicIdentityKey that is not yet UNIQUE.
      if (oldVersion <= 2 && newVersion > 2) {
        driver.execute(
            identifier = null,
            sql = """DROP TABLE IF EXISTS RequestedSubscriptions""",
            parameters = 0,
        )
        driver.execute(
            identifier = null,
            sql = """
            |CREATE TABLE RegisteredAccounts (
            |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    accountId TEXT UNIQUE NOT NULL,
            |    publicIdentityKey TEXT NOT NULL,
            |    isLimited INTEGER NOT NULL
            |)
            """.trimMargin(),
            parameters = 0,
        )
      }
      // Step 3 to 4: existing rows get NULL in the new appDomain column.
      if (oldVersion <= 3 && newVersion > 3) {
        driver.execute(
            identifier = null,
            sql = """
            |ALTER TABLE RegisteredAccounts ADD COLUMN appDomain TEXT DEFAULT NULL
            """.trimMargin(),
            parameters = 0,
        )
      }
      // Step 4 to 5 adds the two notify-server columns, then rebuilds RegisteredAccounts so that
      // publicIdentityKey becomes UNIQUE.
      if (oldVersion <= 4 && newVersion > 4) {
        driver.execute(
            identifier = null,
            sql = """
            |ALTER TABLE RegisteredAccounts ADD COLUMN notifyServerWatchTopic TEXT DEFAULT NULL
            """.trimMargin(),
            parameters = 0,
        )

        driver.execute(
            identifier = null,
            sql = """
            |ALTER TABLE RegisteredAccounts ADD COLUMN notifyServerAuthenticationKey TEXT DEFAULT NULL
            """.trimMargin(),
            parameters = 0,
        )
        // First we clean up any possible duplicated publicIdentityKey from previous version
        driver.execute(
            identifier = null,
            sql = """
            |DELETE FROM RegisteredAccounts
            |WHERE id NOT IN (
            |    SELECT MAX(id)
            |    FROM RegisteredAccounts
            |    GROUP BY publicIdentityKey
            |)
            """.trimMargin(),
            parameters = 0,
        )

        // The old table is renamed aside, a new one is created under the original name, rows are
        // copied, and the old table is dropped. The deduplication above must come before the copy.
        // Example: if ids 3 and 7 share a key, inserting both into the UNIQUE column would fail;
        // the delete keeps only id 7, the highest.
        driver.execute(
            identifier = null,
            sql = """
            |ALTER TABLE RegisteredAccounts RENAME TO TempRegisteredAccounts
            """.trimMargin(),
            parameters = 0,
        )

        driver.execute(
            identifier = null,
            sql = """
            |CREATE TABLE RegisteredAccounts (
            |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    accountId TEXT UNIQUE NOT NULL,
            |    publicIdentityKey TEXT UNIQUE NOT NULL,
            |    isLimited INTEGER NOT NULL,
            |    appDomain TEXT DEFAULT NULL,
            |    notifyServerWatchTopic TEXT DEFAULT NULL,
            |    notifyServerAuthenticationKey TEXT DEFAULT NULL
            |)
            """.trimMargin(),
            parameters = 0,
        )

        // id is copied explicitly, so row ids stay the same across the rebuild.
        driver.execute(
            identifier = null,
            sql = """
            |INSERT INTO RegisteredAccounts (id, accountId, publicIdentityKey, isLimited, appDomain, notifyServerWatchTopic, notifyServerAuthenticationKey)
            |SELECT id, accountId, publicIdentityKey, isLimited, appDomain, notifyServerWatchTopic, notifyServerAuthenticationKey FROM TempRegisteredAccounts
            """.trimMargin(),
            parameters = 0,
        )

        driver.execute(
            identifier = null,
            sql = """
            |DROP TABLE TempRegisteredAccounts
            """.trimMargin(),
            parameters = 0,
        )
      }

      // Step 5 to 6 rebuilds ActiveSubscriptions with the same rename, create, copy and drop
      // sequence. dapp_generated_public_key is left out of both the new table and the copy, so its
      // values are lost. The ids and all other columns are kept.
      if (oldVersion <= 5 && newVersion > 5) {
        driver.execute(
            identifier = null,
            sql = """
            |ALTER TABLE ActiveSubscriptions RENAME TO TempActiveSubscriptions
            """.trimMargin(),
            parameters = 0,
        )

        driver.execute(
            identifier = null,
            sql = """
            |CREATE TABLE ActiveSubscriptions (
            |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    account TEXT NOT NULL,
            |    authentication_public_key TEXT NOT NULL,
            |    expiry INTEGER NOT NULL,
            |    relay_protocol TEXT NOT NULL,
            |    relay_data TEXT DEFAULT NULL,
            |    map_of_scope TEXT NOT NULL,
            |    notify_topic TEXT UNIQUE NOT NULL,
            |    requested_subscription_id INTEGER UNIQUE DEFAULT NULL
            |)
            """.trimMargin(),
            parameters = 0,
        )

        driver.execute(
            identifier = null,
            sql = """
            |INSERT INTO ActiveSubscriptions (id, account, authentication_public_key, expiry, relay_protocol, relay_data, map_of_scope, notify_topic, requested_subscription_id)
            |SELECT id, account, authentication_public_key, expiry, relay_protocol, relay_data, map_of_scope, notify_topic, requested_subscription_id FROM TempActiveSubscriptions
            """.trimMargin(),
            parameters = 0,
        )

        driver.execute(
            identifier = null,
            sql = """
            |DROP TABLE TempActiveSubscriptions
            """.trimMargin(),
            parameters = 0,
        )
      }

      // Step 6 to 7 rebuilds RegisteredAccounts with allApps in place of isLimited.
      if (oldVersion <= 6 && newVersion > 6) {
        // Rename Messages to Notifications
        driver.execute(
            identifier = null,
            sql = """
            |ALTER TABLE Messages RENAME TO Notifications
            """.trimMargin(),
            parameters = 0,
        )

        // Rename RegisteredAccounts to TempRegisterAccounts
        driver.execute(
            identifier = null,
            sql = """
            |ALTER TABLE RegisteredAccounts RENAME TO TempRegisterAccounts
            """.trimMargin(),
            parameters = 0,
        )

        // Recreate RegisteredAccounts
        driver.execute(
            identifier = null,
            sql = """
            |CREATE TABLE RegisteredAccounts (
            |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    accountId TEXT UNIQUE NOT NULL,
            |    publicIdentityKey TEXT UNIQUE NOT NULL,
            |    allApps INTEGER NOT NULL,
            |    appDomain TEXT DEFAULT NULL,
            |    notifyServerWatchTopic TEXT DEFAULT NULL,
            |    notifyServerAuthenticationKey TEXT DEFAULT NULL
            |)
            """.trimMargin(),
            parameters = 0,
        )

        // allApps is the inverse of isLimited: isLimited 1 gives allApps 0, and isLimited 0 gives
        // allApps 1. id is not copied, so rows get new ids. INSERT OR IGNORE skips any row that
        // would violate a UNIQUE column instead of failing the step.
        driver.execute(
            identifier = null,
            sql = """
            |INSERT OR IGNORE INTO RegisteredAccounts(accountId, publicIdentityKey, allApps, appDomain, notifyServerWatchTopic, notifyServerAuthenticationKey)
            |SELECT accountId, publicIdentityKey, CASE WHEN isLimited THEN 0 ELSE 1 END, appDomain, notifyServerWatchTopic, notifyServerAuthenticationKey FROM TempRegisterAccounts
            """.trimMargin(),
            parameters = 0,
        )

        // Drop TempRegisterAccounts
        driver.execute(
            identifier = null,
            sql = """
            |DROP TABLE TempRegisterAccounts
            """.trimMargin(),
            parameters = 0,
        )
      }

      // Step 7 to 8 discards every stored notification, because the table is dropped rather than
      // renamed. It then recreates the table with isLast.
      if (oldVersion <= 7 && newVersion > 7) {
        driver.execute(
            identifier = null,
            sql = """DROP TABLE Notifications""",
            parameters = 0,
        )

        // Create Notifications
        driver.execute(
            identifier = null,
            sql = """
            |CREATE TABLE Notifications (
            |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    notification_id TEXT UNIQUE NOT NULL,
            |    topic TEXT NOT NULL,
            |    sent_at INTEGER NOT NULL,
            |    title TEXT NOT NULL,
            |    body TEXT NOT NULL,
            |    icon TEXT,
            |    url TEXT,
            |    type TEXT NOT NULL,
            |    isLast INTEGER DEFAULT 0 NOT NULL
            |)
            """.trimMargin(),
            parameters = 0,
        )
      }

      // Notifications is rebuilt again without isLast, and its rows are discarded.
      // The new ActiveSubscriptions columns start as NULL and 0 for existing rows.
      if (oldVersion <= 8 && newVersion > 8) {
        driver.execute(
            identifier = null,
            sql = """DROP TABLE Notifications""",
            parameters = 0,
        )

        // Create Notifications
        driver.execute(
            identifier = null,
            sql = """
            |CREATE TABLE Notifications (
            |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    notification_id TEXT UNIQUE NOT NULL,
            |    topic TEXT NOT NULL,
            |    sent_at INTEGER NOT NULL,
            |    title TEXT NOT NULL,
            |    body TEXT NOT NULL,
            |    icon TEXT,
            |    url TEXT,
            |    type TEXT NOT NULL
            |)
            """.trimMargin(),
            parameters = 0,
        )

        driver.execute(
            identifier = null,
            sql = """
          |ALTER TABLE ActiveSubscriptions ADD COLUMN last_notification_id TEXT DEFAULT NULL
          """.trimMargin(),
            parameters = 0,
        )

        // SQLite accepts NOT NULL on an added column only with a non-null default, so the 0
        // default is what lets this ALTER succeed.
        driver.execute(
            identifier = null,
            sql = """
          |ALTER TABLE ActiveSubscriptions ADD COLUMN reached_end_of_history INTEGER DEFAULT 0 NOT NULL
          """.trimMargin(),
            parameters = 0,
        )
      }
      return QueryResult.Unit
    }
  }
}
