/*
 * Exposes the notify store as one entry point over three query groups, for subscriptions,
 * notifications and registered accounts. The companion's Schema creates or migrates the tables on
 * a driver. invoke opens a database over a driver whose tables already exist, and it needs the
 * ActiveSubscriptions adapter that turns map_of_scope to and from text.
 */
package com.valtatix.notify

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.valtatix.notify.common.storage.data.dao.ActiveSubscriptions
import com.valtatix.notify.common.storage.data.dao.ActiveSubscriptionsQueries
import com.valtatix.notify.common.storage.data.dao.NotificationsQueries
import com.valtatix.notify.common.storage.data.dao.RegisteredAccountsQueries
import com.valtatix.notify.notify.newInstance
import com.valtatix.notify.notify.schema

public interface NotifyDatabase {
  public val activeSubscriptionsQueries: ActiveSubscriptionsQueries

  public val notificationsQueries: NotificationsQueries

  public val registeredAccountsQueries: RegisteredAccountsQueries

  public companion object {
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = NotifyDatabase::class.schema

    public operator fun invoke(driver: SqlDriver, ActiveSubscriptionsAdapter: ActiveSubscriptions.Adapter):
        NotifyDatabase = NotifyDatabase::class.newInstance(driver, ActiveSubscriptionsAdapter)
  }
}
