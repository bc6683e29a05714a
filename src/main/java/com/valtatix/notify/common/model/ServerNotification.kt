package com.valtatix.notify.common.model

/**
 * A notification as the notify server sends it in "nfs"; the fields are the ones the local store
 * keeps for it.
 */
data class ServerNotification(
    val id: String,
    val sent_at: Long,
    val type: String,
    val title: String,
    val body: String,
    val icon: String?,
    val url: String?,
)
