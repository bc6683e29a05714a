/*
 * Converts the claim set of a get-notifications request to and from JSON with Moshi, mapping short
 * claim keys to the data class fields. fromJson reads the object once, filling one nullable local
 * per field, then checks the required fields and builds the instance. It builds directly when both
 * defaulted keys were read, and through the Kotlin default-argument constructor otherwise. A bit
 * mask, shared between the read loop and the construction step, records which defaulted fields
 * were supplied. toJson writes every field back under its short key in a fixed order.
 */
package com.valtatix.notify.data.jwt.getNotifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class GetNotificationsRequestJwtClaimJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GetNotificationsRequestJwtClaim>() {
    /**
     * Order matters here: selectName returns a key's index in this list, and the numbered branches
     * in fromJson match it, so inserting a key shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "iss",
        "sub",
        "aud",
        "iat",
        "exp",
        "ksu",
        "app",
        "lmt",
        "aft",
        "act",
        "mjv",
    )

    /**
     * This adapter is shared by every non-null String field, not only issuer.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "issuer",
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "issuedAt",
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "limit",
    )

    /**
     * Kept apart from stringAdapter because "aft" accepts a JSON null instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "after",
    )

    /**
     * Caches the default-argument constructor after its first reflective lookup; two threads
     * racing here both look it up and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<GetNotificationsRequestJwtClaim>? = null

    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(")
        append("GetNotificationsRequestJwtClaim")
        append(')')
    }

    /**
     * Every local starts null, so after the loop a null means the key never appeared; a duplicate
     * key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): GetNotificationsRequestJwtClaim {
        var issuer: String? = null
        var subject: String? = null
        var audience: String? = null
        var issuedAt: Long? = null
        var expiration: Long? = null
        var keyserverUrl: String? = null
        var app: String? = null
        var limit: Int? = null
        var after: String? = null
        var action: String? = null
        var version: String? = null

        // Bits of defaulted parameters; a bit is cleared once its value was read
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is skipped together with its value, so extra claims in the
                    // payload do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null for a non-null field throws here, which is reported
                // differently from an absent key, checked after the loop.
                0 -> issuer = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("issuer", "iss", reader)

                1 -> subject = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("subject", "sub", reader)

                2 -> audience = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("audience", "aud", reader)

                3 -> issuedAt = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("issuedAt", "iat", reader)

                4 -> expiration = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("expiration", "exp", reader)

                5 -> keyserverUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("keyserverUrl", "ksu", reader)

                6 -> app = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("app", "app", reader)

                7 -> limit = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("limit", "lmt", reader)

                // There is no null check and no mask bit, so a null "aft" and a missing "aft" both
                // leave after as null.
                8 -> after = nullableStringAdapter.fromJson(reader)

                9 -> {
                    action = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("action", "act", reader)
                    // Bit 9 (0x200) stands for action, the tenth constructor parameter; clearing
                    // it tells the default constructor that a value was supplied.
                    mask = mask and 0x200.inv()
                }

                10 -> {
                    version = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("version", "mjv", reader)
                    // Bit 10 (0x400) marks version in the same way.
                    mask = mask and 0x400.inv()
                }
            }
        }
        reader.endObject()

        // Required fields are checked only after endObject, so a missing key is reported once the
        // whole object has been consumed.
        val issuerValue = issuer ?: throw Util.missingProperty("issuer", "iss", reader)
        val subjectValue = subject ?: throw Util.missingProperty("subject", "sub", reader)
        val audienceValue = audience ?: throw Util.missingProperty("audience", "aud", reader)
        val issuedAtValue = issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader)
        val expirationValue = expiration ?: throw Util.missingProperty("expiration", "exp", reader)
        val keyserverUrlValue = keyserverUrl ?: throw Util.missingProperty("keyserverUrl", "ksu", reader)
        val appValue = app ?: throw Util.missingProperty("app", "app", reader)
        val limitValue = limit ?: throw Util.missingProperty("limit", "lmt", reader)

        // -1537 is -1 with bits 9 and 10 cleared (-1 - 512 - 1024), meaning both "act" and "mjv"
        // were read, so no default is needed and the casts below cannot fail.
        if (mask == -1537) {
            return GetNotificationsRequestJwtClaim(
                issuer = issuerValue,
                subject = subjectValue,
                audience = audienceValue,
                issuedAt = issuedAtValue,
                expiration = expirationValue,
                keyserverUrl = keyserverUrlValue,
                app = appValue,
                limit = limitValue,
                after = after,
                action = action as String,
                version = version as String,
            )
        }

        // Reached when "act", "mjv" or both are absent; this constructor takes the eleven fields,
        // then the mask and a marker, and uses the declared default for each parameter whose bit
        // is still set.
        val constructor = constructorRef ?: GetNotificationsRequestJwtClaim::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            Long::class.javaPrimitiveType,
            Long::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also {
            constructorRef = it
        }

        // action or version may be null here; a set bit makes the constructor ignore that null.
        // Example: with only "mjv" missing the mask is -513, bit 10 is still set, and version
        // becomes VERSION.
        return constructor.newInstance(
            issuerValue,
            subjectValue,
            audienceValue,
            issuedAtValue,
            expirationValue,
            keyserverUrlValue,
            appValue,
            limitValue,
            after,
            action,
            version,
            mask,
            null,
        )
    }

    /**
     * Writes all eleven keys in the order of options, so the output carries "act" and "mjv" even
     * when they hold their defaults.
     */
    override fun toJson(writer: JsonWriter, value_: GetNotificationsRequestJwtClaim?) {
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
        writer.name("ksu")
        stringAdapter.toJson(writer, value_.keyserverUrl)
        writer.name("app")
        stringAdapter.toJson(writer, value_.app)
        writer.name("lmt")
        intAdapter.toJson(writer, value_.limit)
        writer.name("aft")
        // after goes through the nullable adapter, so a null after reaches the writer as a JSON
        // null instead of throwing.
        nullableStringAdapter.toJson(writer, value_.after)
        writer.name("act")
        stringAdapter.toJson(writer, value_.action)
        writer.name("mjv")
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }
}
