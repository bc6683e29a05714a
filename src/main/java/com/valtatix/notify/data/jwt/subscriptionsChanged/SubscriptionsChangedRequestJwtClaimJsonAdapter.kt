/*
 * Reads and writes the subscriptions-changed request claim as a JSON object keyed by the short
 * claim names. Parsing matches each key against a fixed option list and fills local variables. It
 * also records in a bit mask which of the two defaulted properties appeared, and that mask picks
 * between the plain constructor and the Kotlin defaults constructor, which is looked up once by
 * reflection and cached.
 */
package com.valtatix.notify.data.jwt.subscriptionsChanged

import com.valtatix.notify.common.model.ServerSubscription
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubscriptionsChangedRequestJwtClaimJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubscriptionsChangedRequestJwtClaim>() {

    /**
     * Indexes 0 to 7 follow this order and drive the when branches in fromJson, so reordering the
     * names means changing those branches and the mask bits together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("iss", "sub", "aud", "iat", "exp", "sbs", "act", "mjv")

    /**
     * A single String adapter serves all five string properties, even though only issuer is named
     * at lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "issuer")
    /**
     * Shared by issuedAt and expiration, which the constructor takes as primitive longs.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "issuedAt")
    private val listOfServerSubscriptionAdapter: JsonAdapter<List<ServerSubscription>> = moshi.adapter(Types.newParameterizedType(List::class.java, ServerSubscription::class.java), emptySet(), "subscriptions")

    /**
     * Caches the defaults constructor after its first reflective lookup. Two threads racing on the
     * first call may each look it up before one result is stored.
     */
    @Volatile
    private var constructorRef: Constructor<SubscriptionsChangedRequestJwtClaim>? = null

    /**
     * A key whose value is null fails at once via unexpectedNull. A required property that never
     * appears fails after the object ends via missingProperty.
     */
    override fun fromJson(reader: JsonReader): SubscriptionsChangedRequestJwtClaim {
        var issuer: String? = null
        var subject: String? = null
        var audience: String? = null
        var issuedAt: Long? = null
        var expiration: Long? = null
        var subscriptions: List<ServerSubscription>? = null
        var action: String? = null
        var version: String? = null
        // Bits cleared here mark optional properties that were present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the matching option's index, or -1 for an unlisted key.
            when (reader.selectName(options)) {
                0 -> issuer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issuer", "iss", reader)
                1 -> subject = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subject", "sub", reader)
                2 -> audience = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audience", "aud", reader)
                3 -> issuedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issuedAt", "iat", reader)
                4 -> expiration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiration", "exp", reader)
                5 -> subscriptions = listOfServerSubscriptionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subscriptions", "sbs", reader)
                6 -> {
                    action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "act", reader)
                    // Clears bit 6 (value 64), the position of action among the constructor
                    // parameters, so the defaults constructor keeps the parsed value.
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "mjv", reader)
                    // Clears bit 7 (value 128) for version in the same way.
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                -1 -> {
                    // selectName does not consume an unlisted key, so both the name and the value
                    // are skipped to keep the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Starting from -1, clearing bits 6 and 7 gives 0xffffff3f, so this is true only when both
        // act and mjv appeared. A payload with act but no mjv leaves 0xffffffbf and goes to the
        // else branch.
        if (mask0 == 0xffffff3f.toInt()) {
            // Both optional properties were present, so the primary constructor can be used
            return SubscriptionsChangedRequestJwtClaim(
                issuer = issuer ?: throw Util.missingProperty("issuer", "iss", reader),
                subject = subject ?: throw Util.missingProperty("subject", "sub", reader),
                audience = audience ?: throw Util.missingProperty("audience", "aud", reader),
                issuedAt = issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader),
                expiration = expiration ?: throw Util.missingProperty("expiration", "exp", reader),
                subscriptions = subscriptions ?: throw Util.missingProperty("subscriptions", "sbs", reader),
                action = action as String,
                version = version as String,
            )
        } else {
            // Some optional properties are missing, so the defaults constructor fills them in
            val localConstructor: Constructor<SubscriptionsChangedRequestJwtClaim> = this.constructorRef
                ?: SubscriptionsChangedRequestJwtClaim::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    List::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Each set bit in the mask marks a defaulted parameter to fill in. With 0xffffffbf,
            // bit 7 is set, so version becomes "1" while the parsed action is kept. The trailing
            // null is the marker argument that the synthetic constructor requires.
            return localConstructor.newInstance(
                issuer ?: throw Util.missingProperty("issuer", "iss", reader),
                subject ?: throw Util.missingProperty("subject", "sub", reader),
                audience ?: throw Util.missingProperty("audience", "aud", reader),
                issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader),
                expiration ?: throw Util.missingProperty("expiration", "exp", reader),
                subscriptions ?: throw Util.missingProperty("subscriptions", "sbs", reader),
                action,
                version,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all eight keys, including act and mjv even when they hold their defaults, so written
     * output is parsed back through the primary-constructor path.
     */
    override fun toJson(writer: JsonWriter, value_: SubscriptionsChangedRequestJwtClaim?) {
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
        writer.name("sbs")
        listOfServerSubscriptionAdapter.toJson(writer, value_.subscriptions)
        writer.name("act")
        stringAdapter.toJson(writer, value_.action)
        writer.name("mjv")
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SubscriptionsChangedRequestJwtClaim)"
    }
}
