package com.valtatix.notify.data.jwt.getNotifications

/**
 * Likely the default for "mjv" when that key is absent while parsing.
 */
internal const val VERSION = "1"

/**
 * Likely the default for "act" when that key is absent.
 */
internal const val ACTION_CLAIM_VALUE = "notify_get_notifications"
