/*
 * Holds one registered account as an immutable value; appDomain and both notifyServer fields may
 * be null.
 */
package com.valtatix.notify.common.storage.data.dao

data class RegisteredAccounts(
    val id: Long,
    val accountId: String,
    val publicIdentityKey: String,
    val allApps: Boolean,
    val appDomain: String?,
    val notifyServerWatchTopic: String?,
    val notifyServerAuthenticationKey: String?,
)
