/*
 * Holds the claims of a watch-subscriptions response token, one property per short JSON key; act
 * and mjv take the two constants below when absent, and the adapter alongside reads and writes it.
 */
package com.valtatix.notify.data.jwt.watchSubscriptions

import com.valtatix.notify.common.model.ServerSubscription
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class WatchSubscriptionsResponseJwtClaim(
    @Json(name = "iss") val issuer: String,
    @Json(name = "sub") val subject: String,
    @Json(name = "aud") val audience: String,
    @Json(name = "iat") val issuedAt: Long,
    @Json(name = "exp") val expiration: Long,
    @Json(name = "sbs") val subscriptions: List<ServerSubscription>,
    @Json(name = "act") val action: String = ACTION_CLAIM_VALUE,
    @Json(name = "mjv") val version: String = VERSION,
)

internal const val ACTION_CLAIM_VALUE = "notify_watch_subscriptions_response"
internal const val VERSION = "1"
