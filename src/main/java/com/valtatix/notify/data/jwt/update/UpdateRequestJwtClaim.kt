/*
 * Holds the claims of an update request token: identity and time fields, the app, an action and a
 * version that default to the constants below, and string lists of subscriptions to add and
 * remove.
 */
package com.valtatix.notify.data.jwt.update

import com.valtatix.foundation.util.jwt.JwtClaim
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class UpdateRequestJwtClaim(
    @Json(name = ISS) val issuer: String,
    @Json(name = SUB) val subject: String,
    @Json(name = AUD) val audience: String,
    @Json(name = IAT) val issuedAt: Long,
    @Json(name = EXP) val expiration: Long,
    @Json(name = APP) val app: String,
    @Json(name = ACT) val action: String = ACTION_CLAIM_VALUE,
    @Json(name = MJV) val version: String = VERSION,
    @Json(name = ADD) val subscriptionsToAdd: List<String>,
    @Json(name = DEL) val subscriptionsToRemove: List<String>
) : JwtClaim

/**
 * File-private, so the same constant name in the response claim's file does not clash.
 */
private const val ACTION_CLAIM_VALUE = "notify_update"
private const val VERSION = "1"
