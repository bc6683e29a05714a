/*
 * Exposes the Schema object and a NotifyDatabaseImpl constructor as extensions on
 * NotifyDatabase::class, so callers can reach both through that class reference.
 */
@file:JvmName("NotifyDatabaseImplKt")

package com.valtatix.notify.notify

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.valtatix.notify.NotifyDatabase
import com.valtatix.notify.common.storage.data.dao.ActiveSubscriptions
import kotlin.reflect.KClass

internal val KClass<NotifyDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = NotifyDatabaseImpl.Schema

/**
 * Each call builds a new database object over the given driver.
 */
internal fun KClass<NotifyDatabase>.newInstance(driver: SqlDriver, ActiveSubscriptionsAdapter: ActiveSubscriptions.Adapter): NotifyDatabase =
    NotifyDatabaseImpl(driver, ActiveSubscriptionsAdapter = ActiveSubscriptionsAdapter)
