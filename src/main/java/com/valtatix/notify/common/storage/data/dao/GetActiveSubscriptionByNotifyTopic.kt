/*
 * Holds one active subscription's account, key, expiry, relay, topic and history state;
 * map_of_scope maps each key to two strings and a flag.
 */
package com.valtatix.notify.common.storage.data.dao

data class GetActiveSubscriptionByNotifyTopic(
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
