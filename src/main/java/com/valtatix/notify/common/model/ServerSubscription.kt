package com.valtatix.notify.common.model

/**
 * A subscription as the notify server sends it in "sbs": symKey is the notify topic's key and scope
 * holds the enabled scope names.
 */
data class ServerSubscription(
    val appDomain: String,
    val appAuthenticationKey: String,
    val symKey: String,
    val account: String,
    val scope: List<String>,
    val expiry: Long,
)
