package com.valtatix.notify.common.storage.data.dao

import app.cash.sqldelight.ColumnAdapter

/**
 * The ActiveSubscriptions table; its Adapter carries the caller's column adapter for map_of_scope,
 * which is stored as text.
 */
public class ActiveSubscriptions {
  /**
   * The adapter must read back exactly what it wrote, or stored scopes cannot be read.
   */
  public class Adapter(
    public val map_of_scopeAdapter: ColumnAdapter<Map<String, Triple<String, String, Boolean>>, String>,
  )
}
