package com.valtatix.notify.data.jwt.subscription

/**
 * Value of the "act" claim for a subscription response; differs from the request's action value.
 */
private const val ACTION_CLAIM_VALUE = "notify_subscription_response"
private const val VERSION = "1"
