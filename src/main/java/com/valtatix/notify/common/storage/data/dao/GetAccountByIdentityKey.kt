/*
 * Carries the same six account fields as the account-id lookup; the last three may be null.
 */
package com.valtatix.notify.common.storage.data.dao

data class GetAccountByIdentityKey(
   val accountId: String,
   val publicIdentityKey: String,
   val allApps: Boolean,
   val appDomain: String?,
   val notifyServerWatchTopic: String?,
   val notifyServerAuthenticationKey: String?
)
