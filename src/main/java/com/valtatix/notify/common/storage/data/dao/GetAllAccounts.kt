/*
 * Carries one account record as read-only fields, where the app domain and both notify server
 * values may be null.
 */
package com.valtatix.notify.common.storage.data.dao

data class GetAllAccounts(
    val accountId: String,
    val publicIdentityKey: String,
    val allApps: Boolean,
    val appDomain: String?,
    val notifyServerWatchTopic: String?,
    val notifyServerAuthenticationKey: String?,
)
