package com.valtatix.notify.data.jwt.subscriptionsChanged

const val ACTION_CLAIM_VALUE = "notify_subscriptions_changed"
const val VERSION = "1"
