/*
 * Wraps SQL access to the RegisteredAccounts table. Three reads return Query objects that run only
 * when executed and map each cursor row to a type the caller supplies. Three writes run their
 * statements directly on the driver. Every read listens on the table name "RegisteredAccounts",
 * and every write then emits that same name through notifyQueries, so observers of any read re-run
 * after an insert, update or delete.
 */
package com.valtatix.notify.common.storage.data.dao

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class RegisteredAccountsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by index in SELECT order. Columns 0 to 2 are asserted non-null with !!, so a
   * NULL there throws NullPointerException while mapping, while columns 3 to 5 may be null.
   */
  public fun <T : Any> getAccountByAccountId(accountId: String, mapper: (
    accountId: String,
    publicIdentityKey: String,
    allApps: Boolean,
    appDomain: String?,
    notifyServerWatchTopic: String?,
    notifyServerAuthenticationKey: String?,
  ) -> T): Query<T> = GetAccountByAccountIdQuery(accountId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getBoolean(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)
    )
  }

  /**
   * Supplies a mapper that builds a GetAccountByAccountId from the six columns; the trailing
   * underscore in accountId_ keeps the lambda parameter from shadowing the outer accountId.
   */
  public fun getAccountByAccountId(accountId: String): Query<GetAccountByAccountId> =
      getAccountByAccountId(accountId) { accountId_, publicIdentityKey, allApps, appDomain,
      notifyServerWatchTopic, notifyServerAuthenticationKey ->
    GetAccountByAccountId(
      accountId_,
      publicIdentityKey,
      allApps,
      appDomain,
      notifyServerWatchTopic,
      notifyServerAuthenticationKey
    )
  }

  public fun <T : Any> getAccountByIdentityKey(publicIdentityKey: String, mapper: (
    accountId: String,
    publicIdentityKey: String,
    allApps: Boolean,
    appDomain: String?,
    notifyServerWatchTopic: String?,
    notifyServerAuthenticationKey: String?,
  ) -> T): Query<T> = GetAccountByIdentityKeyQuery(publicIdentityKey) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getBoolean(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)
    )
  }

  /**
   * Same shape as the accountId overload, building a GetAccountByIdentityKey instead.
   */
  public fun getAccountByIdentityKey(publicIdentityKey: String): Query<GetAccountByIdentityKey> =
      getAccountByIdentityKey(publicIdentityKey) { accountId, publicIdentityKey_, allApps,
      appDomain, notifyServerWatchTopic, notifyServerAuthenticationKey ->
    GetAccountByIdentityKey(
      accountId,
      publicIdentityKey_,
      allApps,
      appDomain,
      notifyServerWatchTopic,
      notifyServerAuthenticationKey
    )
  }

  /**
   * With no WHERE clause and nothing to bind, this read is built with the Query factory rather
   * than a keyed subclass; it returns every row, or nothing for an empty table.
   */
  public fun <T : Any> getAllAccounts(mapper: (
    accountId: String,
    publicIdentityKey: String,
    allApps: Boolean,
    appDomain: String?,
    notifyServerWatchTopic: String?,
    notifyServerAuthenticationKey: String?,
  ) -> T): Query<T> = Query(842858330, arrayOf("RegisteredAccounts"), driver, "RegisteredAccounts.sq",
      "getAllAccounts",
      """
  |SELECT accountId, publicIdentityKey, allApps, appDomain, notifyServerWatchTopic, notifyServerAuthenticationKey
  |FROM RegisteredAccounts
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getBoolean(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)
    )
  }

  public fun getAllAccounts(): Query<GetAllAccounts> = getAllAccounts { accountId,
      publicIdentityKey, allApps, appDomain, notifyServerWatchTopic, notifyServerAuthenticationKey ->
    GetAllAccounts(
      accountId,
      publicIdentityKey,
      allApps,
      appDomain,
      notifyServerWatchTopic,
      notifyServerAuthenticationKey
    )
  }

  /**
   * The watch topic and authentication key are left out of the column list, so a new row gets them
   * only through updateNotifyServerData. With OR IGNORE, a row that would break a constraint is
   * skipped without an error.
   */
  public fun insertOrIgnoreAccount(
    accountId: String,
    publicIdentityKey: String,
    allApps: Boolean,
    appDomain: String?,
  ) {
    driver.execute(-1077669162, """
        |INSERT OR IGNORE INTO RegisteredAccounts(accountId, publicIdentityKey, allApps, appDomain)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          // Bind indexes are zero-based and follow the order of the ? marks in VALUES.
          bindString(0, accountId)
          bindString(1, publicIdentityKey)
          bindBoolean(2, allApps)
          // A null appDomain is bound as SQL NULL.
          bindString(3, appDomain)
        }
    // Listeners are notified even when the insert was ignored, so observers may re-run and see
    // unchanged data.
    notifyQueries(-1077669162) { emit ->
      emit("RegisteredAccounts")
    }
  }

  /**
   * Parameters follow the SQL order: the two SET values first, then the WHERE key. Passing null
   * clears a column. If no row has this accountId, nothing changes, yet listeners are still
   * notified.
   */
  public fun updateNotifyServerData(
    notifyServerWatchTopic: String?,
    notifyServerAuthenticationKey: String?,
    accountId: String,
  ) {
    driver.execute(1435305864, """
        |UPDATE RegisteredAccounts
        |SET notifyServerWatchTopic = ?, notifyServerAuthenticationKey = ?
        |WHERE accountId = ?
        """.trimMargin(), 3) {
          bindString(0, notifyServerWatchTopic)
          bindString(1, notifyServerAuthenticationKey)
          bindString(2, accountId)
        }
    notifyQueries(1435305864) { emit ->
      emit("RegisteredAccounts")
    }
  }

  /**
   * Deleting an accountId that is not present changes nothing, but the notification below still
   * fires.
   */
  public fun deleteAccountByAccountId(accountId: String) {
    driver.execute(-102547752, """
        |DELETE FROM RegisteredAccounts
        |WHERE accountId = ?
        """.trimMargin(), 1) {
          bindString(0, accountId)
        }
    notifyQueries(-102547752) { emit ->
      emit("RegisteredAccounts")
    }
  }

  /**
   * Keeps accountId so that every execution, including re-runs triggered by notifications, binds
   * the same key.
   */
  public inner class GetAccountByAccountIdQuery<out T : Any>(
    public val accountId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registering under "RegisteredAccounts" matches the name the write methods emit, which is
     * what makes those writes refresh this query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("RegisteredAccounts", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("RegisteredAccounts", listener = listener)
    }

    /**
     * The SELECT runs here, on each execution, with the stored key bound just before the statement
     * is run.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      return driver.executeQuery(
        identifier = -1826637039,
        sql = """
          |SELECT accountId, publicIdentityKey, allApps, appDomain, notifyServerWatchTopic, notifyServerAuthenticationKey
          |FROM RegisteredAccounts
          |WHERE accountId = ?
          """.trimMargin(),
        mapper = mapper,
        parameters = 1
      ) {
        bindString(0, accountId)
      }
    }

    /**
     * Gives a readable label when the query object is printed.
     */
    override fun toString(): String = "RegisteredAccounts.sq:getAccountByAccountId"
  }

  /**
   * Unlike the accountId lookup, nothing in this SQL limits the match, so every row sharing a
   * publicIdentityKey is returned.
   */
  public inner class GetAccountByIdentityKeyQuery<out T : Any>(
    public val publicIdentityKey: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("RegisteredAccounts", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("RegisteredAccounts", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      return driver.executeQuery(
        identifier = 1759182186,
        sql = """
          |SELECT accountId, publicIdentityKey, allApps, appDomain, notifyServerWatchTopic, notifyServerAuthenticationKey
          |FROM RegisteredAccounts
          |WHERE publicIdentityKey = ?
          """.trimMargin(),
        mapper = mapper,
        parameters = 1
      ) {
        bindString(0, publicIdentityKey)
      }
    }

    override fun toString(): String = "RegisteredAccounts.sq:getAccountByIdentityKey"
  }
}
