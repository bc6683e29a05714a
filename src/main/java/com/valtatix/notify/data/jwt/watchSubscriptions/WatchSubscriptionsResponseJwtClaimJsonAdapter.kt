/*
 * Converts WatchSubscriptionsResponseJwtClaim to and from JSON with Moshi. fromJson accepts keys
 * in any order and maps each through options to an index from 0 to 7. It skips unknown keys and
 * throws when any of the six required claims is missing or any present claim is null. A bit mask
 * records whether act and mjv were seen: when both were, the claim is built directly, and
 * otherwise it is built through a default-argument constructor found by reflection and cached.
 * toJson writes all eight keys in a fixed order.
 */
package com.valtatix.notify.data.jwt.watchSubscriptions

import com.valtatix.notify.common.model.ServerSubscription
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class WatchSubscriptionsResponseJwtClaimJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WatchSubscriptionsResponseJwtClaim>() {

    /**
     * Each name's position here is the index selectName returns, so this order must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "iss",
        "sub",
        "aud",
        "iat",
        "exp",
        "sbs",
        "act",
        "mjv",
    )

    /**
     * This single string adapter handles all five string claims: issuer, subject, audience, action
     * and version.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "issuer"
    )

    /**
     * Both iat and exp are decoded as primitive longs.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType,
        emptySet(),
        "issuedAt"
    )

    private val listOfServerSubscriptionAdapter: JsonAdapter<List<ServerSubscription>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, ServerSubscription::class.java),
        emptySet(),
        "subscriptions"
    )

    /**
     * Concurrent first calls may each look the constructor up, and the last write is kept; each
     * lookup finds the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<WatchSubscriptionsResponseJwtClaim>? = null

    override fun toString(): String = "GeneratedJsonAdapter(WatchSubscriptionsResponseJwtClaim)"

    override fun fromJson(reader: JsonReader): WatchSubscriptionsResponseJwtClaim {
        // Every bit starts set. Bit 6 (0x40) is cleared once act is read and bit 7 (0x80) once mjv
        // is read. A bit that is still set tells the default-argument constructor to use that
        // parameter's default.
        var mask = -1
        var issuer: String? = null
        var subject: String? = null
        var audience: String? = null
        var issuedAt: Long? = null
        var expiration: Long? = null
        var subscriptions: List<ServerSubscription>? = null
        var action: String? = null
        var version: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws at once instead of leaving the field unset.
                0 -> issuer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "issuer", "iss", reader
                )
                1 -> subject = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "subject", "sub", reader
                )
                2 -> audience = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "audience", "aud", reader
                )
                3 -> issuedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "issuedAt", "iat", reader
                )
                4 -> expiration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "expiration", "exp", reader
                )
                5 -> subscriptions = listOfServerSubscriptionAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "subscriptions", "sbs", reader
                    )
                6 -> {
                    action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "action", "act", reader
                    )
                    mask = mask and (0x40.inv())
                }
                7 -> {
                    version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "version", "mjv", reader
                    )
                    mask = mask and (0x80.inv())
                }
                else -> {
                    // A non-match returns -1 and leaves the name unconsumed, so both the name and
                    // its value must be skipped to keep the reader in step.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the six claims without defaults are checked here; a missing act or mjv is covered
        // by its default.
        val localIssuer = issuer ?: throw Util.missingProperty("issuer", "iss", reader)
        val localSubject = subject ?: throw Util.missingProperty("subject", "sub", reader)
        val localAudience = audience ?: throw Util.missingProperty("audience", "aud", reader)
        val localIssuedAt = issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader)
        val localExpiration = expiration ?: throw Util.missingProperty("expiration", "exp", reader)
        val localSubscriptions = subscriptions ?: throw Util.missingProperty("subscriptions", "sbs", reader)
        // The value -1 with 0x40 and 0x80 cleared is -193 (-1 - 64 - 128), so this branch runs
        // only when both act and mjv were read, and each !! holds because its bit is cleared only
        // after the value is assigned. Otherwise the mask and a null marker go to the synthetic
        // constructor. For example, if only act is present the mask is -65, so version takes
        // VERSION.
        return if (mask == -193) {
            // All parameters present
            WatchSubscriptionsResponseJwtClaim(
                localIssuer,
                localSubject,
                localAudience,
                localIssuedAt,
                localExpiration,
                localSubscriptions,
                action!!,
                version!!
            )
        } else {
            // Reflective access
            @Suppress("ReplaceGetOrSet")
            (constructorRef ?: WatchSubscriptionsResponseJwtClaim::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                List::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it })
                .newInstance(
                    localIssuer,
                    localSubject,
                    localAudience,
                    localIssuedAt,
                    localExpiration,
                    localSubscriptions,
                    action,
                    version,
                    mask,
                    null,
                )
        }
    }

    override fun toJson(writer: JsonWriter, value_: WatchSubscriptionsResponseJwtClaim?) {
        // This adapter is non-null only; wrapping it in nullSafe() allows null values.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // act and mjv are written even when they hold their defaults, so every output carries all
        // eight keys.
        writer.beginObject()
        writer.name("iss")
        stringAdapter.toJson(writer, value_.issuer)
        writer.name("sub")
        stringAdapter.toJson(writer, value_.subject)
        writer.name("aud")
        stringAdapter.toJson(writer, value_.audience)
        writer.name("iat")
        longAdapter.toJson(writer, value_.issuedAt)
        writer.name("exp")
        longAdapter.toJson(writer, value_.expiration)
        writer.name("sbs")
        listOfServerSubscriptionAdapter.toJson(writer, value_.subscriptions)
        writer.name("act")
        stringAdapter.toJson(writer, value_.action)
        writer.name("mjv")
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }
}
