/*
 * Wraps a SQL driver with typed reads and writes on the Notifications table. Each read returns a
 * Query object that binds its parameter and runs its SQL only when executed, mapping each cursor
 * row through a lambda. Both read queries register their listeners under the table name
 * "Notifications". The insert and delete methods run their statement and then notify listeners of
 * that same table, so live read queries know to run again.
 */
package com.valtatix.notify.common.storage.data.dao

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class NotificationsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position in the SELECT order. Every column is asserted non-null except
   * icon and url, which may come back null and are passed on as null.
   */
  public fun <T : Any> getNotificationsByTopic(topic: String, mapper: (
    notification_id: String,
    topic: String,
    sent_at: Long,
    title: String,
    body: String,
    icon: String?,
    url: String?,
    type: String,
  ) -> T): Query<T> = GetNotificationsByTopicQuery(topic) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7)!!
    )
  }

  /**
   * Default mapping that packs each row into GetNotificationsByTopic. The parameter is named
   * topic_ so it does not clash with the outer topic.
   */
  public fun getNotificationsByTopic(topic: String): Query<GetNotificationsByTopic> = getNotificationsByTopic(topic) { notification_id, topic_, sent_at, title, body, icon, url, type ->
    GetNotificationsByTopic(
      notification_id, 
      topic_, 
      sent_at, 
      title, 
      body, 
      icon, 
      url, 
      type
    )
  }

  /**
   * EXISTS always yields one row holding 0 or 1, read as a Boolean, so a missing id gives false
   * rather than an empty result.
   */
  public fun doesNotificationsExistsByNotificationId(notification_id: String):
      Query<Boolean> = DoesNotificationsExistsByNotificationIdQuery(notification_id) { cursor ->
    cursor.getBoolean(0)!!
  }

  public fun insertOrReplaceNotification(
    notification_id: String,
    topic: String,
    sent_at: Long,
    title: String,
    body: String,
    icon: String?,
    url: String?,
    type: String,
  ) {
    // Under SQLite, INSERT OR REPLACE replaces a row that conflicts on a unique constraint instead
    // of failing. The bind indexes start at zero and follow the column list.
    driver.execute(1_599_433_856, """
        |INSERT OR REPLACE INTO Notifications(notification_id, topic, sent_at, title, body, icon, url, type)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          bindString(0, notification_id)
          bindString(1, topic)
          bindLong(2, sent_at)
          bindString(3, title)
          bindString(4, body)
          bindString(5, icon)
          bindString(6, url)
          bindString(7, type)
        }
    // Without this call, queries listening on Notifications would not run again and would keep
    // showing stale rows.
    notifyQueries(1_599_433_856) { emit ->
      emit("Notifications")
    }
  }

  /**
   * Removes every row with the given topic. No matching rows is not an error.
   */
  public fun deleteNotificationsByTopic(topic: String) {
    driver.execute(2_146_211_038, """
        |DELETE FROM Notifications
        |WHERE topic = ?
        """.trimMargin(), 1) {
          bindString(0, topic)
        }
    notifyQueries(2_146_211_038) { emit ->
      emit("Notifications")
    }
  }

  public inner class GetNotificationsByTopicQuery<out T : Any>(
    public val topic: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Notifications", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Notifications", listener = listener)
    }

    /**
     * ORDER BY sent_at DESC puts the newest notifications first.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_792_065_251, """
    |SELECT notification_id, topic, sent_at, title, body, icon, url, type
    |FROM Notifications
    |WHERE topic = ?
    |ORDER BY sent_at DESC
    """.trimMargin(), mapper, 1) {
      bindString(0, topic)
    }

    override fun toString(): String = "Notifications.sq:getNotificationsByTopic"
  }

  public inner class DoesNotificationsExistsByNotificationIdQuery<out T : Any>(
    public val notification_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Notifications", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Notifications", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-142_937_787, """SELECT EXISTS(SELECT 1 FROM Notifications WHERE notification_id = ?)""",
        mapper, 1) {
      bindString(0, notification_id)
    }

    override fun toString(): String = "Notifications.sq:doesNotificationsExistsByNotificationId"
  }
}
