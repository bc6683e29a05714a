package com.valtatix.notify.data.jwt.getNotifications

/**
 * Expected value of the "act" claim for this response type.
 */
const val ACTION_CLAIM_VALUE = "notify_get_notifications_response"
const val VERSION = "1"
