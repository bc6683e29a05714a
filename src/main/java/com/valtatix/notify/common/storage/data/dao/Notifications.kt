/*
 * Holds the same fields as GetNotificationsByTopic plus a numeric id; being internal, it is
 * visible only within its module.
 */
package com.valtatix.notify.common.storage.data.dao

internal data class Notifications
    (val id: Long,
     val notification_id: String,
     val topic: String,
     val sent_at: Long,
     val title: String,
     val body: String,
     val icon: String?,
     val url: String?,
     val type: String,
     )
