package com.valtatix.notify.data.jwt.watchSubscriptions

/**
 * Compile-time constants, inlined at each use site.
 */
internal const val ACTION_CLAIM_VALUE = "notify_watch_subscriptions_response"
internal const val VERSION = "1"
