/*
 * Holds the claims of an update response token: identity and time fields, the app, an action and a
 * version with fixed defaults, and a list of ServerSubscription values.
 */
package com.valtatix.notify.data.jwt.update

import com.valtatix.foundation.util.jwt.JwtClaim
import com.valtatix.notify.common.model.ServerSubscription
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class UpdateResponseJwtClaim(
    @Json(name = ISS) val issuer: String,
    @Json(name = SUB) val subject: String,
    @Json(name = AUD) val audience: String,
    @Json(name = IAT) val issuedAt: Long,
    @Json(name = EXP) val expiration: Long,
    @Json(name = APP) val app: String,
    @Json(name = ACT) val action: String = ACTION_CLAIM_VALUE,
    @Json(name = MJV) val version: String = VERSION,
    @Json(name = SBS) val subscriptions: List<ServerSubscription>
) : JwtClaim

/**
 * File-private, so this value does not clash with the request claim's constant of the same name.
 */
private const val ACTION_CLAIM_VALUE = "notify_update_response"
private const val VERSION = "1"
