/*
 * Converts SubscriptionResponseJwtClaim to and from a JSON object keyed by short claim names.
 * Reading walks the object once, keeps each recognised claim in a nullable local, and records in a
 * bit mask which defaulted claims appeared. The mask then picks either the plain constructor or a
 * reflectively found defaults constructor, which is cached across calls. Writing emits every
 * property in a fixed key order.
 */
package com.valtatix.notify.data.jwt.subscription

import com.valtatix.notify.common.model.ServerSubscription
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SubscriptionResponseJwtClaimJsonAdapter(moshi: Moshi) : JsonAdapter<SubscriptionResponseJwtClaim>() {
    /**
     * selectName returns positions in this list, so its order must match the when branches in
     * fromJson, from iss at 0 to sbs at 8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("iss", "aud", "iat", "exp", "sub", "app",
            "act", "mjv", "sbs")

    /**
     * One adapter is shared by all six String claims, and the Long adapter below by both
     * timestamps.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "issuer")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
            "issuedAt")

    private val listOfServerSubscriptionAdapter: JsonAdapter<List<ServerSubscription>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ServerSubscription::class.java),
        emptySet(), "subscriptions")

    @Volatile
    private var constructorRef: Constructor<SubscriptionResponseJwtClaim>? = null
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("SubscriptionResponseJwtClaim").append(')')
    }

    /**
     * Claims stay null until read, so a missing one can be reported after the loop; a key that
     * appears twice keeps its last value.
     */
    override fun fromJson(reader: JsonReader): SubscriptionResponseJwtClaim {
        var issuer: String? = null
        var audience: String? = null
        var issuedAt: Long? = null
        var expiration: Long? = null
        var subject: String? = null
        var app: String? = null
        var action: String? = null
        var version: String? = null
        var subscriptions: List<ServerSubscription>? = null
        // Starts with every bit set; bit 6 stands for action and bit 7 for version, their
        // parameter positions, and a set bit tells the defaults constructor to use the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means the key is none of the nine, so extra claims are passed over
            // rather than failing the decode.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws unexpectedNull at once, even for action and
                // version, instead of falling back to a default.
                0 -> {
                    issuer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issuer", "iss",
                            reader)
                }
                1 -> {
                    audience = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audience", "aud",
                            reader)
                }
                2 -> {
                    issuedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issuedAt", "iat",
                            reader)
                }
                3 -> {
                    expiration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiration", "exp",
                            reader)
                }
                4 -> {
                    subject = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subject", "sub", reader)
                }
                5 -> {
                    app = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("app", "app", reader)
                }
                // The bit is cleared only after a non-null value is stored, which is what later
                // lets action be cast to String directly.
                6 -> {
                    action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "act", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "mjv", reader)
                    // For example, with both act and mjv present the mask ends as 0xffffff3f, and
                    // with act alone it ends as 0xffffffbf.
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> subscriptions = listOfServerSubscriptionAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("subscriptions", "sbs", reader)
            }
        }
        reader.endObject()
        // Any other mask means at least one default is needed, so the reflective path below runs.
        if (mask0 == 0xffffff3f.toInt()) {
            // All parameters with defaults are non-null, call the constructor directly.
            @Suppress("UNCHECKED_CAST")
            return SubscriptionResponseJwtClaim(
                    issuer = issuer ?: throw Util.missingProperty("issuer", "iss", reader),
                    audience = audience ?: throw Util.missingProperty("audience", "aud", reader),
                    issuedAt = issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader),
                    expiration = expiration ?: throw Util.missingProperty("expiration", "exp", reader),
                    subject = subject ?: throw Util.missingProperty("subject", "sub", reader),
                    app = app ?: throw Util.missingProperty("app", "app", reader),
                    action = action as String,
                    version = version as String,
                    subscriptions = subscriptions ?: throw Util.missingProperty("subscriptions", "sbs", reader)
            )
        }
        // Reflectively invoke the synthetic defaults constructor.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<SubscriptionResponseJwtClaim> = this.constructorRef ?:
                SubscriptionResponseJwtClaim::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, String::class.java,
                String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The arguments are the nine properties, then the mask, then null for the marker. Required
        // claims are checked in parameter order, so the first missing one in that order is
        // reported. With mask 0xffffffbf, bit 7 is set, so the constructor uses VERSION in place
        // of the null version passed.
        return localConstructor.newInstance(
                issuer ?: throw Util.missingProperty("issuer", "iss", reader),
                audience ?: throw Util.missingProperty("audience", "aud", reader),
                issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader),
                expiration ?: throw Util.missingProperty("expiration", "exp", reader),
                subject ?: throw Util.missingProperty("subject", "sub", reader),
                app ?: throw Util.missingProperty("app", "app", reader),
                action,
                version,
                subscriptions ?: throw Util.missingProperty("subscriptions", "sbs", reader),
                mask0,
                null
        )
    }

    /**
     * A null value throws instead of writing JSON null. Defaults are written too, so output read
     * back by fromJson takes the direct constructor path.
     */
    override fun toJson(writer: JsonWriter, value_: SubscriptionResponseJwtClaim?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("iss")
        stringAdapter.toJson(writer, value_.issuer)
        writer.name("aud")
        stringAdapter.toJson(writer, value_.audience)
        writer.name("iat")
        longAdapter.toJson(writer, value_.issuedAt)
        writer.name("exp")
        longAdapter.toJson(writer, value_.expiration)
        writer.name("sub")
        stringAdapter.toJson(writer, value_.subject)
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
