/*
 * Defines file-private action and version claim strings for subscription requests.
 */
package com.valtatix.notify.data.jwt.subscription

private const val ACTION_CLAIM_VALUE = "notify_subscription"
private const val VERSION = "1"
