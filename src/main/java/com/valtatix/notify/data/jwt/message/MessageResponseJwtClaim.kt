/*
 * Declares the claims of a notify message-response JWT, mapping each short JSON claim name to a
 * property, with the action and version claims defaulted.
 */
package com.valtatix.notify.data.jwt.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

internal const val VERSION = "1"

internal const val ACTION_CLAIM_VALUE = "notify_message_response"

/**
 * Moshi uses the generated adapter for this class; only act and mjv have defaults, so only those
 * two may be absent from parsed JSON.
 */
@JsonClass(generateAdapter = true)
internal data class MessageResponseJwtClaim(
    @Json(name = "iss") override val issuer: String,
    @Json(name = "aud") override val audience: String,
    @Json(name = "iat") override val issuedAt: Long,
    @Json(name = "exp") override val expiration: Long,
    @Json(name = "ksu") override val keyserverUrl: String,
    @Json(name = "sub") override val subject: String,
    @Json(name = "app") override val app: String,
    @Json(name = "act") override val action: String = ACTION_CLAIM_VALUE,
    @Json(name = "mjv") override val version: String = VERSION
): NotifyServerJwtClaim()
