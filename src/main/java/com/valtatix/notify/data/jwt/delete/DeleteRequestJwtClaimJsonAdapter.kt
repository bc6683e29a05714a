/*
 * Converts DeleteRequestJwtClaim to and from a JSON object with Moshi. fromJson reads keys in any
 * order, matching each against options by index and skipping unknown ones, and it rejects a null
 * value for any known key. It then builds the claim in one of two ways. When both act and mjv were
 * present, it uses the primary constructor. Otherwise it uses Kotlin's default-argument
 * constructor, found by reflection and cached in constructorRef, and passes mask0 so that absent
 * claims take their defaults. toJson writes all nine claims in a fixed order.
 */
package com.valtatix.notify.data.jwt.delete

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DeleteRequestJwtClaimJsonAdapter(moshi: Moshi) : JsonAdapter<DeleteRequestJwtClaim>() {
    /**
     * The index order here must match the when branches in fromJson: selectName returns 0 for iss
     * up to 8 for mjv, and -1 for any other name.
     */
    @JvmField
    val options: JsonReader.Options =
        JsonReader.Options.of("iss", "sub", "aud", "iat", "exp", "ksu", "app", "act", "mjv")

    /**
     * Shared by all seven string claims, although it is requested under the issuer name.
     */
    @JvmField
    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "issuer")

    /**
     * Shared by the iat and exp claims.
     */
    @JvmField
    val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "issuedAt")

    /**
     * Filled by the first fromJson call that needs defaults; concurrent first calls may each look
     * it up, and any of them stores the same constructor.
     */
    @Volatile
    @JvmField
    var constructorRef: Constructor<DeleteRequestJwtClaim>? = null

    public override fun fromJson(reader: JsonReader): DeleteRequestJwtClaim {
        var issuer: String? = null
        var subject: String? = null
        var audience: String? = null
        var issuedAt: Long? = null
        var expiration: Long? = null
        var keyserverUrl: String? = null
        var app: String? = null
        var action: String? = null
        var version: String? = null
        // Each set bit marks a parameter that takes its default. Starting from -1, all bits are
        // set; reading act clears bit 7 (0x80) and reading mjv clears bit 8 (0x100), matching
        // their parameter positions.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the value read earlier.
            when (reader.selectName(options)) {
                0 -> {
                    issuer = stringAdapter.fromJson(reader)
                    // A key present with a JSON null fails here, whereas an absent key fails only
                    // when the claim is built below.
                    if (issuer == null) throw Util.unexpectedNull("issuer", "iss", reader)
                }

                1 -> {
                    subject = stringAdapter.fromJson(reader)
                    if (subject == null) throw Util.unexpectedNull("subject", "sub", reader)
                }

                2 -> {
                    audience = stringAdapter.fromJson(reader)
                    if (audience == null) throw Util.unexpectedNull("audience", "aud", reader)
                }

                3 -> {
                    issuedAt = longAdapter.fromJson(reader)
                    if (issuedAt == null) throw Util.unexpectedNull("issuedAt", "iat", reader)
                }

                4 -> {
                    expiration = longAdapter.fromJson(reader)
                    if (expiration == null) throw Util.unexpectedNull("expiration", "exp", reader)
                }

                5 -> {
                    keyserverUrl = stringAdapter.fromJson(reader)
                    if (keyserverUrl == null) throw Util.unexpectedNull("keyserverUrl", "ksu", reader)
                }

                6 -> {
                    app = stringAdapter.fromJson(reader)
                    if (app == null) throw Util.unexpectedNull("app", "app", reader)
                }

                7 -> {
                    action = stringAdapter.fromJson(reader)
                    if (action == null) throw Util.unexpectedNull("action", "act", reader)
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }

                8 -> {
                    version = stringAdapter.fromJson(reader)
                    if (version == null) throw Util.unexpectedNull("version", "mjv", reader)
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }

                -1 -> {
                    // Unknown claims are consumed and ignored so the reader moves on to the next
                    // name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both defaulted properties were read, so the primary constructor can be used directly
        if (mask0 == 0xFFFFFE7F.toInt()) {
            // Example: with both keys read, mask0 is -1 and 0xFFFFFF7F and 0xFFFFFEFF, which is
            // 0xFFFFFE7F, so action and version are non-null and the casts cannot fail.
            return DeleteRequestJwtClaim(
                issuer = issuer ?: throw Util.missingProperty("issuer", "iss", reader),
                subject = subject ?: throw Util.missingProperty("subject", "sub", reader),
                audience = audience ?: throw Util.missingProperty("audience", "aud", reader),
                issuedAt = issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader),
                expiration = expiration ?: throw Util.missingProperty("expiration", "exp", reader),
                keyserverUrl = keyserverUrl ?: throw Util.missingProperty("keyserverUrl", "ksu", reader),
                app = app ?: throw Util.missingProperty("app", "app", reader),
                action = action as String,
                version = version as String,
            )
        }

        // The parameter types follow the nine properties in order, then the Int mask and the
        // marker that Kotlin's default-argument constructor takes.
        val constructorRef: Constructor<DeleteRequestJwtClaim> = this.constructorRef ?:
                DeleteRequestJwtClaim::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                        .also {
                        this.constructorRef = it
                    }
        // Example: with act present and mjv absent, mask0 is 0xFFFFFF7F, so bit 8 is still set;
        // version is passed as null and the constructor substitutes VERSION. A missing required
        // claim still throws before construction.
        return constructorRef.newInstance(
            issuer ?: throw Util.missingProperty("issuer", "iss", reader),
            subject ?: throw Util.missingProperty("subject", "sub", reader),
            audience ?: throw Util.missingProperty("audience", "aud", reader),
            issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader),
            expiration ?: throw Util.missingProperty("expiration", "exp", reader),
            keyserverUrl ?: throw Util.missingProperty("keyserverUrl", "ksu", reader),
            app ?: throw Util.missingProperty("app", "app", reader),
            action,
            version,
            mask0,
            null
        )
    }

    /**
     * Writes every claim, including action and version even when they hold their defaults, so the
     * output always carries all nine keys.
     */
    public override fun toJson(writer: JsonWriter, value_: DeleteRequestJwtClaim?) {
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
        writer.name("act")
        stringAdapter.toJson(writer, value_.action)
        writer.name("mjv")
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }

    /**
     * The capacity 43 equals the length of the resulting text: 21 + 21 + 1 characters.
     */
    public override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("DeleteRequestJwtClaim").append(')')
    }
}
