/*
 * Carries one subscription record with the same field names and types as
 * GetActiveSubscriptionsByAccount.
 */
package com.valtatix.notify.common.storage.data.dao

/**
 * Equal field values give equal instances, and map_of_scope pairs each scope key with two strings
 * and a flag.
 */
data class GetAllActiveSubscriptions(
    val account: String,
    val authentication_public_key: String,
    val expiry: Long,
    val relay_protocol: String,
    val relay_data: String?,
    val map_of_scope: Map<String, Triple<String, String, Boolean>>,
    val notify_topic: String,
    val requested_subscription_id: Long?,
    val last_notification_id: String?,
    val reached_end_of_history: Boolean
)
