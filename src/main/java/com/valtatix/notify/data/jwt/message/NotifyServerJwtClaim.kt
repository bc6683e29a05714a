package com.valtatix.notify.data.jwt.message

import com.valtatix.notify.data.jwt.SharedJwtClaim

/**
 * A claim sent to the notify server: the shared claims plus the app and the claim's version.
 */
abstract class NotifyServerJwtClaim : SharedJwtClaim {
    /**
     * These members carry no JSON names here. Each subclass declares its own keys.
     */
    abstract val app: String
    abstract val version: String
}
