/*
 * Reads and writes rows of the ActiveSubscriptions table through a SqlDriver, converting the
 * map_of_scope column between a Kotlin map and a stored string with the adapter passed to the
 * class. Each read method takes a mapper that turns one row's ten columns, read in SELECT order,
 * into any caller type. Each read also has a no-mapper overload that builds the matching row
 * class. Every write runs its SQL through driver.execute and then calls notifyQueries, so Query
 * objects listening on the ActiveSubscriptions key can re-run after the change.
 */
package com.valtatix.notify.common.storage.data.dao

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * The adapter must round-trip: the string that map_of_scopeAdapter.encode produces on write is
 * what decode receives on read.
 */
public class ActiveSubscriptionsQueries(
  driver: SqlDriver,
  public val ActiveSubscriptionsAdapter: ActiveSubscriptions.Adapter,
) : TransacterImpl(driver) {
  /**
   * Cursor indexes 0 to 9 follow the SELECT column order, so a change to that list must change the
   * index in each read here. The !! calls throw if a non-nullable column holds NULL. Only
   * relay_data, requested_subscription_id and last_notification_id are read as nullable.
   */
  public fun <T : Any> getAllActiveSubscriptions(mapper: (
    account: String,
    authentication_public_key: String,
    expiry: Long,
    relay_protocol: String,
    relay_data: String?,
    map_of_scope: Map<String, Triple<String, String, Boolean>>,
    notify_topic: String,
    requested_subscription_id: Long?,
    last_notification_id: String?,
    reached_end_of_history: Boolean,
  ) -> T): Query<T> = Query(-153981606, arrayOf("ActiveSubscriptions"), driver,
      "ActiveSubscriptions.sq", "getAllActiveSubscriptions", """
  |SELECT account, authentication_public_key, expiry, relay_protocol, relay_data, map_of_scope, notify_topic, requested_subscription_id, last_notification_id, reached_end_of_history
  |FROM ActiveSubscriptions
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      ActiveSubscriptionsAdapter.map_of_scopeAdapter.decode(cursor.getString(5)!!),
      cursor.getString(6)!!,
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getBoolean(9)!!
    )
  }

  /**
   * Passes each column straight into GetAllActiveSubscriptions in the same order the generic
   * mapper receives them.
   */
  public fun getAllActiveSubscriptions(): Query<GetAllActiveSubscriptions> =
      getAllActiveSubscriptions { account, authentication_public_key, expiry, relay_protocol,
      relay_data, map_of_scope, notify_topic, requested_subscription_id, last_notification_id,
      reached_end_of_history ->
    GetAllActiveSubscriptions(
      account,
      authentication_public_key,
      expiry,
      relay_protocol,
      relay_data,
      map_of_scope,
      notify_topic,
      requested_subscription_id,
      last_notification_id,
      reached_end_of_history
    )
  }

  /**
   * Same row mapping as getAllActiveSubscriptions. The topic filter is bound inside
   * GetActiveSubscriptionByNotifyTopicQuery each time it executes.
   */
  public fun <T : Any> getActiveSubscriptionByNotifyTopic(notify_topic: String, mapper: (
    account: String,
    authentication_public_key: String,
    expiry: Long,
    relay_protocol: String,
    relay_data: String?,
    map_of_scope: Map<String, Triple<String, String, Boolean>>,
    notify_topic: String,
    requested_subscription_id: Long?,
    last_notification_id: String?,
    reached_end_of_history: Boolean,
  ) -> T): Query<T> = GetActiveSubscriptionByNotifyTopicQuery(notify_topic) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      ActiveSubscriptionsAdapter.map_of_scopeAdapter.decode(cursor.getString(5)!!),
      cursor.getString(6)!!,
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getBoolean(9)!!
    )
  }

  public fun getActiveSubscriptionByNotifyTopic(notify_topic: String):
      Query<GetActiveSubscriptionByNotifyTopic> = getActiveSubscriptionByNotifyTopic(notify_topic) {
      // The lambda parameter is named notify_topic_ so it does not shadow the method argument. The
      // value passed on is the column read from the row.
      account, authentication_public_key, expiry, relay_protocol, relay_data, map_of_scope,
      notify_topic_, requested_subscription_id, last_notification_id, reached_end_of_history ->
    GetActiveSubscriptionByNotifyTopic(
      account,
      authentication_public_key,
      expiry,
      relay_protocol,
      relay_data,
      map_of_scope,
      notify_topic_,
      requested_subscription_id,
      last_notification_id,
      reached_end_of_history
    )
  }

  /**
   * Same ten-column mapping, filtered by account through GetActiveSubscriptionsByAccountQuery. An
   * account can match several rows, and the Query returns all of them.
   */
  public fun <T : Any> getActiveSubscriptionsByAccount(account: String, mapper: (
    account: String,
    authentication_public_key: String,
    expiry: Long,
    relay_protocol: String,
    relay_data: String?,
    map_of_scope: Map<String, Triple<String, String, Boolean>>,
    notify_topic: String,
    requested_subscription_id: Long?,
    last_notification_id: String?,
    reached_end_of_history: Boolean,
  ) -> T): Query<T> = GetActiveSubscriptionsByAccountQuery(account) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      ActiveSubscriptionsAdapter.map_of_scopeAdapter.decode(cursor.getString(5)!!),
      cursor.getString(6)!!,
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getBoolean(9)!!
    )
  }

  /**
   * account_ is the account column from each row and is distinct from the account argument used as
   * the filter.
   */
  public fun getActiveSubscriptionsByAccount(account: String): Query<GetActiveSubscriptionsByAccount>
      = getActiveSubscriptionsByAccount(account) { account_, authentication_public_key, expiry,
      relay_protocol, relay_data, map_of_scope, notify_topic, requested_subscription_id,
      last_notification_id, reached_end_of_history ->
    GetActiveSubscriptionsByAccount(
      account_,
      authentication_public_key,
      expiry,
      relay_protocol,
      relay_data,
      map_of_scope,
      notify_topic,
      requested_subscription_id,
      last_notification_id,
      reached_end_of_history
    )
  }

  /**
   * Writes eight columns. In the methods shown here, last_notification_id and
   * reached_end_of_history are set only by their dedicated update methods. With OR ABORT, a
   * constraint conflict makes the statement fail instead of replacing the existing row.
   */
  public fun insertOrAbortActiveSubscribtion(
    account: String,
    authentication_public_key: String,
    expiry: Long,
    relay_protocol: String,
    relay_data: String?,
    map_of_scope: Map<String, Triple<String, String, Boolean>>,
    notify_topic: String,
    requested_subscription_id: Long?,
  ) {
    driver.execute(109833182, """
        |INSERT OR ABORT INTO ActiveSubscriptions(account, authentication_public_key, expiry, relay_protocol, relay_data, map_of_scope, notify_topic, requested_subscription_id)
        |VALUES ( ?, ?, ?, ?, ? , ?, ?, ?)
        """.trimMargin(), 8) {
          bindString(0, account)
          bindString(1, authentication_public_key)
          bindLong(2, expiry)
          bindString(3, relay_protocol)
          // bindString with a null relay_data binds SQL NULL. bindLong does the same below for a
          // null requested_subscription_id.
          bindString(4, relay_data)
          // The map is stored as whatever string the adapter's encode returns.
          bindString(5, ActiveSubscriptionsAdapter.map_of_scopeAdapter.encode(map_of_scope))
          bindString(6, notify_topic)
          bindLong(7, requested_subscription_id)
        }
    // Runs after the insert, so listeners that re-query see the new row.
    notifyQueries(109833182) { emit ->
      emit("ActiveSubscriptions")
    }
  }

  /**
   * notify_topic is the new value written to the row, while notify_topic_ picks which row to
   * change. Passing notify_topic = "b" and notify_topic_ = "a" moves the row keyed "a" to "b". If
   * no row matches, nothing changes and no error is raised.
   */
  public fun updateOrAbortActiveSubscription(
    account: String,
    authentication_public_key: String,
    expiry: Long,
    relay_protocol: String,
    relay_data: String?,
    map_of_scope: Map<String, Triple<String, String, Boolean>>,
    notify_topic: String,
    requested_subscription_id: Long?,
    notify_topic_: String,
  ) {
    driver.execute(730312924, """
        |UPDATE OR ABORT ActiveSubscriptions
        |SET
        |    account = ?,
        |    authentication_public_key = ?,
        |    expiry = ?,
        |    relay_protocol = ?,
        |    relay_data = ?,
        |    map_of_scope = ?,
        |    notify_topic = ?,
        |    requested_subscription_id = ?
        |WHERE notify_topic = ?
        """.trimMargin(), 9) {
          bindString(0, account)
          bindString(1, authentication_public_key)
          bindLong(2, expiry)
          bindString(3, relay_protocol)
          bindString(4, relay_data)
          bindString(5, ActiveSubscriptionsAdapter.map_of_scopeAdapter.encode(map_of_scope))
          bindString(6, notify_topic)
          bindLong(7, requested_subscription_id)
          // Index 8 binds the WHERE key, which is the last placeholder in the SQL text.
          bindString(8, notify_topic_)
        }
    // The set of keys notified here comes from ActiveSubscriptionsUpdateOrAbortEmitter rather than
    // an inline emit lambda.
    notifyQueries(730312924, ActiveSubscriptionsUpdateOrAbortEmitter)
  }

  /**
   * Passing null for last_notification_id clears the stored value for that topic.
   */
  public fun updateActiveSubscriptionWithLastNotificationId(last_notification_id: String?,
      notify_topic: String) {
    driver.execute(-1558959879, """
        |UPDATE OR ABORT ActiveSubscriptions
        |SET last_notification_id = ?
        |WHERE notify_topic = ?
        """.trimMargin(), 2) {
          bindString(0, last_notification_id)
          bindString(1, notify_topic)
        }
    notifyQueries(-1558959879) { emit ->
      emit("ActiveSubscriptions")
    }
  }

  /**
   * Sets the flag to 1 with no parameter for it. No method in this class sets it back to 0.
   */
  public fun flagActiveSubscriptionAsReachedTheEndOfHistory(notify_topic: String) {
    driver.execute(-1848344531, """
        |UPDATE OR ABORT ActiveSubscriptions
        |SET reached_end_of_history = 1
        |WHERE notify_topic = ?
        """.trimMargin(), 1) {
          bindString(0, notify_topic)
        }
    notifyQueries(-1848344531) { emit ->
      emit("ActiveSubscriptions")
    }
  }

  /**
   * Changes only the scope map and expiry. Every other column of the matched row keeps its value.
   */
  public fun updateSubscriptionScopeAndExpiryByNotifyTopic(map_of_scope: Map<String, Triple<String,
      String, Boolean>>, expiry: Long, notify_topic: String) {
    driver.execute(-131851384, """
        |UPDATE OR ABORT ActiveSubscriptions
        |SET map_of_scope = ?, expiry = ?
        |WHERE notify_topic = ?
        """.trimMargin(), 3) {
          bindString(0, ActiveSubscriptionsAdapter.map_of_scopeAdapter.encode(map_of_scope))
          bindLong(1, expiry)
          bindString(2, notify_topic)
        }
    // The notified keys come from ActiveSubscriptionsUpdateScopeEmitter.
    notifyQueries(-131851384, ActiveSubscriptionsUpdateScopeEmitter)
  }

  /**
   * Removes at most the rows whose topic matches. A topic with no row leaves the table unchanged,
   * but listeners are still notified.
   */
  public fun deleteByNotifyTopic(notify_topic: String) {
    driver.execute(-1800757607, """
        |DELETE FROM ActiveSubscriptions
        |WHERE notify_topic = ?
        """.trimMargin(), 1) {
          bindString(0, notify_topic)
        }
    notifyQueries(-1800757607) { emit ->
      emit("ActiveSubscriptions")
    }
  }

  /**
   * Removes every row stored for the account in a single statement.
   */
  public fun deleteByAccount(account: String) {
    driver.execute(-1851699488, """
        |DELETE FROM ActiveSubscriptions
        |WHERE account = ?
        """.trimMargin(), 1) {
          bindString(0, account)
        }
    notifyQueries(-1851699488) { emit ->
      emit("ActiveSubscriptions")
    }
  }

  /**
   * Keeps the topic argument so each execute binds it again. Listeners are registered on the whole
   * ActiveSubscriptions key, so a write to any row re-runs this query, not just writes to the
   * matching topic.
   */
  public inner class GetActiveSubscriptionByNotifyTopicQuery<out T : Any>(
    public val notify_topic: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * The key passed here must match the name emitted by the write methods, or listeners would not
     * be told about changes.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ActiveSubscriptions", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ActiveSubscriptions", listener = listener)
    }

    /**
     * Binds the topic at index 0 for the single placeholder, then hands each row cursor to the
     * mapper.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(566969665,
        """
    |SELECT account, authentication_public_key, expiry, relay_protocol, relay_data, map_of_scope, notify_topic, requested_subscription_id, last_notification_id, reached_end_of_history
    |FROM ActiveSubscriptions
    |WHERE notify_topic = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, notify_topic)
    }

    override fun toString(): String = "ActiveSubscriptions.sq:getActiveSubscriptionByNotifyTopic"
  }

  /**
   * Works like GetActiveSubscriptionByNotifyTopicQuery, but binds account as the filter and can
   * yield many rows.
   */
  public inner class GetActiveSubscriptionsByAccountQuery<out T : Any>(
    public val account: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ActiveSubscriptions", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ActiveSubscriptions", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1541493487,
        """
    |SELECT account, authentication_public_key, expiry, relay_protocol, relay_data, map_of_scope, notify_topic, requested_subscription_id, last_notification_id, reached_end_of_history
    |FROM ActiveSubscriptions
    |WHERE account = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, account)
    }

    override fun toString(): String = "ActiveSubscriptions.sq:getActiveSubscriptionsByAccount"
  }
}
