package com.valtatix.notify.data.jwt.getNotifications

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * "aft" may be absent or null. "act" and "mjv" take their defaults only when absent, and an
 * explicit null fails parsing. All other keys are required.
 */
@JsonClass(generateAdapter = true)
internal data class GetNotificationsRequestJwtClaim(
    @Json(name = "iss") val issuer: String,
    @Json(name = "sub") val subject: String,
    @Json(name = "aud") val audience: String,
    @Json(name = "iat") val issuedAt: Long,
    @Json(name = "exp") val expiration: Long,
    @Json(name = "ksu") val keyserverUrl: String,
    @Json(name = "app") val app: String,
    @Json(name = "lmt") val limit: Int,
    @Json(name = "aft") val after: String?,
    @Json(name = "act") val action: String = ACTION_CLAIM_VALUE,
    @Json(name = "mjv") val version: String = VERSION,
)

/**
 * The default for "mjv" when that key is absent while parsing.
 */
private const val VERSION = "1"

/**
 * The default for "act" when that key is absent.
 */
private const val ACTION_CLAIM_VALUE = "notify_get_notifications"
