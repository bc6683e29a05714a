/*
 * Carries one notification's string id, topic, send time, title, body, type, and a nullable icon
 * and URL.
 */
package com.valtatix.notify.common.storage.data.dao

data class GetNotificationsByTopic(
    val notification_id: String,
    val topic: String,
    val sent_at: Long,
    val title: String,
    val body: String,
    val icon: String?,
    val url: String?,
    val type: String
)
