/*
 * Holds the JWT claims whose act claim defaults to the subscriptions-changed response value, and
 * maps each SharedJwtClaim property to its short JSON key.
 */
package com.valtatix.notify.data.jwt.subscriptionsChanged

import com.valtatix.notify.data.jwt.SharedJwtClaim
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

private const val ACTION_CLAIM_VALUE = "notify_subscriptions_changed_response"
private const val VERSION = "1"

/**
 * act and mjv have defaults, so a caller or a JSON reader may leave them out and get these
 * constants.
 */
@JsonClass(generateAdapter = true)
data class SubscriptionsChangedResponseJwtClaim(
    @Json(name = "iss") override val issuer: String,
    @Json(name = "sub") override val subject: String,
    @Json(name = "aud") override val audience: String,
    @Json(name = "iat") override val issuedAt: Long,
    @Json(name = "ksu") override val keyserverUrl: String,
    @Json(name = "exp") override val expiration: Long,
    @Json(name = "act") override val action: String = ACTION_CLAIM_VALUE,
    @Json(name = "mjv") val version: String = VERSION
) : SharedJwtClaim
