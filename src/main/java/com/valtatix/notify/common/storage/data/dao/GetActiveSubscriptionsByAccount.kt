/*
 * Carries one subscription record as read-only fields, with equals, hashCode, toString and copy
 * generated by the data class.
 */
package com.valtatix.notify.common.storage.data.dao

/**
 * map_of_scope keys each scope by string to a triple of two strings and a Boolean.
 */
data class GetActiveSubscriptionsByAccount(
    val account: String,
    val authentication_public_key: String,
    val expiry: Long,
    val relay_protocol: String,
    val relay_data: String?,
    val map_of_scope: Map<String, Triple<String, String, Boolean>>,
    val notify_topic: String,
    val requested_subscription_id: Long?,
    val last_notification_id: String?,
    val reached_end_of_history: Boolean,
)
