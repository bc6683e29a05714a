/*
 * Holds one account row: id, public identity key, allApps flag, and three nullable notify-server
 * fields.
 */
package com.valtatix.notify.common.storage.data.dao

data class GetAccountByAccountId(
   val accountId: String,
   val publicIdentityKey: String,
   val allApps: Boolean,
   val appDomain: String?,
   val notifyServerWatchTopic: String?,
   val notifyServerAuthenticationKey: String?
)
