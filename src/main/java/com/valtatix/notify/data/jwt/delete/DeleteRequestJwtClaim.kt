/*
 * Holds the claims of a delete-request JWT, each bound to its short JSON key; action and version
 * fall back to the two constants below when not given.
 */
package com.valtatix.notify.data.jwt.delete

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Suppress("ConstructorParameterNaming", "PropertyName")
@JsonClass(generateAdapter = true)
internal data class DeleteRequestJwtClaim(
    @Json(name = "iss") val issuer: String,
    @Json(name = "sub") val subject: String,
    @Json(name = "aud") val audience: String,
    @Json(name = "iat") val issuedAt: Long,
    @Json(name = "exp") val expiration: Long,
    @Json(name = "ksu") val keyserverUrl: String,
    @Json(name = "app") val app: String,
    @Json(name = "act") val action: String = ACTION_CLAIM_VALUE,
    @Json(name = "mjv") val version: String = VERSION
)

/**
 * The adapter falls back to these values through the constructor defaults when act or mjv is
 * absent.
 */
const val VERSION = "1"
const val ACTION_CLAIM_VALUE = "notify_delete"
