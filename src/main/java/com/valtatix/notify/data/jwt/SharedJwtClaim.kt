package com.valtatix.notify.data.jwt

/**
 * Claims that every notify JWT carries.
 */
interface SharedJwtClaim {
    val issuer: String
    val subject: String
    val audience: String
    val issuedAt: Long
    val keyserverUrl: String
    val expiration: Long
    val action: String
}
