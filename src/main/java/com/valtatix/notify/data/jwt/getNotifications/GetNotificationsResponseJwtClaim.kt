/*
 * Holds the claim set of a get-notifications response token, mapping each property to a short JSON
 * key; action and version fall back to the constants below when they are not supplied.
 */
package com.valtatix.notify.data.jwt.getNotifications

import com.valtatix.notify.common.model.ServerNotification
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetNotificationsResponseJwtClaim(
    @Json(name = "iss") val issuer: String,
    @Json(name = "sub") val subject: String,
    @Json(name = "aud") val audience: String,
    @Json(name = "iat") val issuedAt: Long,
    @Json(name = "exp") val expiration: Long,
    @Json(name = "act") val action: String = ACTION_CLAIM_VALUE,
    @Json(name = "mjv") val version: String = VERSION,
    @Json(name = "nfs") val notifications: List<ServerNotification>,
    @Json(name = "mre") val hasMore: Boolean,
)

/**
 * These constants are used only as constructor defaults.
 */
private const val ACTION_CLAIM_VALUE = "notify_get_notifications_response"
private const val VERSION = "1"
