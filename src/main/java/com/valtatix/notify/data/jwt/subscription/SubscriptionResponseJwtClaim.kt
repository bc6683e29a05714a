/*
 * Describes the subscription response claim set as a Moshi data class whose properties map to
 * short JSON keys; action and version fall back to this file's constants when a decoded token
 * omits them.
 */
package com.valtatix.notify.data.jwt.subscription

import com.valtatix.notify.common.model.ServerSubscription
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SubscriptionResponseJwtClaim(
    @Json(name = "iss") val issuer: String,
    @Json(name = "aud") val audience: String,
    @Json(name = "iat") val issuedAt: Long,
    @Json(name = "exp") val expiration: Long,
    @Json(name = "sub") val subject: String,
    @Json(name = "app") val app: String,
    @Json(name = "act") val action: String = ACTION_CLAIM_VALUE,
    @Json(name = "mjv") val version: String = VERSION,
    @Json(name = "sbs") val subscriptions: List<ServerSubscription>,
)

/**
 * Being private, these are distinct from the same-named constants in the request claim file.
 */
private const val ACTION_CLAIM_VALUE = "notify_subscription_response"
private const val VERSION = "1"
