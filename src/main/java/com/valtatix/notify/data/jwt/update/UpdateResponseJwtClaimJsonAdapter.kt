/*
 * Converts the update response claim between JSON and UpdateResponseJwtClaim with Moshi. fromJson
 * matches each name against a fixed option list and keeps the values in nullable locals. It also
 * records in a bitmask which of the two defaulted fields were present. After the object ends, it
 * calls either the primary constructor or a reflective defaults constructor that is cached across
 * calls. toJson writes all nine properties in a fixed order, defaults included.
 */
package com.valtatix.notify.data.jwt.update

import com.valtatix.notify.common.model.ServerSubscription
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Builds its delegate adapters once from the given Moshi instance, so every call reuses them.
 */
internal class UpdateResponseJwtClaimJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdateResponseJwtClaim>() {
    /**
     * Order matters: selectName returns the index in this list, and the branches in fromJson
     * expect iss at 0 through sbs at 8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "iss", "sub",
        "aud", "iat", "exp",
        "app", "act", "mjv",
        "sbs"
    )

    /**
     * Shared by all six string properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet(),
        "issuer"
    )

    /**
     * Uses the primitive long type, so a JSON null fails inside this adapter with a
     * JsonDataException and never becomes a value.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType, emptySet(),
        "issuedAt"
    )

    /**
     * Decodes the sbs array and leaves each element to the adapter Moshi supplies for
     * ServerSubscription.
     */
    private val listOfServerSubscriptionAdapter: JsonAdapter<List<ServerSubscription>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ServerSubscription::class.java),
            emptySet(),
            "subscriptions"
        )

    /**
     * Filled by the first fromJson call that needs the defaults constructor. It is volatile so
     * other threads see the cached value, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<UpdateResponseJwtClaim>? = null

    /**
     * Returns a fixed description; 44 is only the builder's initial capacity.
     */
    override fun toString(): String {
        return buildString(44) {
            append("GeneratedJsonAdapter(").append("UpdateResponseJwtClaim").append(')')
        }
    }

    /**
     * A name that appears more than once keeps its last value, since each branch just overwrites
     * its local.
     */
    override fun fromJson(reader: JsonReader): UpdateResponseJwtClaim {
        var issuer: String? = null
        var subject: String? = null
        var audience: String? = null
        var issuedAt: Long? = null
        var expiration: Long? = null
        var app: String? = null
        var action: String? = null
        var version: String? = null
        var subscriptions: List<ServerSubscription>? = null
        // With all bits set, every defaulted parameter uses its default. Reading act clears bit 6
        // and reading mjv clears bit 7, which match their parameter positions.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the option index of the next name, or -1 for a name that is not in options.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here. An absent key is left null and is reported
                    // as missing after the loop.
                    issuer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "issuer", "iss",
                        reader
                    )
                }

                1 -> {
                    subject = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "subject", "sub",
                        reader
                    )
                }

                2 -> {
                    audience = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "audience", "aud",
                        reader
                    )
                }

                3 -> {
                    issuedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "issuedAt", "iat",
                        reader
                    )
                }

                4 -> {
                    expiration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "expiration", "exp",
                        reader
                    )
                }

                5 -> {
                    app = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "app", "app",
                        reader
                    )
                }

                6 -> {
                    action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "action", "act",
                        reader
                    )
                    // action is parameter 6, so clearing bit 6 (0x40) records that its default is
                    // not needed.
                    mask0 = mask0 and 0x40.inv()
                }

                7 -> {
                    version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "version", "mjv",
                        reader
                    )
                    mask0 = mask0 and 0x80.inv()
                }

                8 -> {
                    subscriptions =
                        listOfServerSubscriptionAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "subscriptions", "sbs",
                            reader
                        )
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -193 is -1 with 0x40 and 0x80 cleared (-1 - 64 - 128), meaning both act and mjv were
        // present. In that case no default is needed and the plain constructor is called.
        if (mask0 == -193) {
            // The casts hold because the mask check proves both locals were assigned.
            return UpdateResponseJwtClaim(
                issuer = issuer ?: throw Util.missingProperty("issuer", "iss", reader),
                subject = subject ?: throw Util.missingProperty("subject", "sub", reader),
                audience = audience ?: throw Util.missingProperty("audience", "aud", reader),
                issuedAt = issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader),
                expiration = expiration ?: throw Util.missingProperty("expiration", "exp", reader),
                app = app ?: throw Util.missingProperty("app", "app", reader),
                action = action as String,
                version = version as String,
                subscriptions = subscriptions ?: throw Util.missingProperty("subscriptions", "sbs", reader)
            )
        } else {
            // Looks up Kotlin's synthetic constructor, which takes the nine properties plus an int
            // mask and a marker. It fills each parameter whose mask bit is still set from that
            // parameter's default.
            val localConstructor: Constructor<UpdateResponseJwtClaim> = this.constructorRef
                ?: UpdateResponseJwtClaim::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java,
                    String::class.java, Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType, String::class.java,
                    String::class.java, String::class.java,
                    List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Example: a response with act but no mjv leaves mask0 at -65 (-1 with 0x40 cleared).
            // version is then passed as null and replaced by the default "1". Required properties
            // are checked first, as arguments, and throw if absent.
            return localConstructor.newInstance(
                issuer ?: throw Util.missingProperty(
                    "issuer", "iss",
                    reader
                ),
                subject ?: throw Util.missingProperty(
                    "subject", "sub",
                    reader
                ),
                audience ?: throw Util.missingProperty(
                    "audience", "aud",
                    reader
                ),
                issuedAt ?: throw Util.missingProperty(
                    "issuedAt", "iat",
                    reader
                ),
                expiration ?: throw Util.missingProperty("expiration", "exp", reader),
                app ?: throw Util.missingProperty("app", "app", reader),
                action,
                version,
                subscriptions ?: throw Util.missingProperty(
                    "subscriptions", "sbs",
                    reader
                ),
                mask0,
                null
            )
        }
    }

    /**
     * Writes every property, so act and mjv appear even when they hold their defaults, and reading
     * the output back takes the -193 path.
     */
    override fun toJson(writer: JsonWriter, value_: UpdateResponseJwtClaim?) {
        // A null value is rejected rather than written as JSON null; wrapping the adapter with
        // nullSafe handles nulls before this code runs.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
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
        writer.name("app")
        stringAdapter.toJson(writer, value_.app)
        writer.name("act")
        stringAdapter.toJson(writer, value_.action)
        writer.name("mjv")
        stringAdapter.toJson(writer, value_.version)
        writer.name("sbs")
        listOfServerSubscriptionAdapter.toJson(writer, value_.subscriptions)
        writer.endObject()
    }
}
