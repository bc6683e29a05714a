/*
 * Converts SubscriptionsChangedResponseJwtClaim to and from JSON for Moshi, using the claim
 * class's short keys. fromJson reads each known key into a nullable local, skips unknown keys and
 * rejects explicit nulls. It then requires the six claims without defaults. When act or mjv is
 * absent, it builds the object through Kotlin's defaults constructor, found by reflection and
 * cached. toJson writes all eight keys in a fixed order.
 */
package com.valtatix.notify.data.jwt.subscriptionsChanged

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SubscriptionsChangedResponseJwtClaimJsonAdapter(moshi: Moshi) : JsonAdapter<SubscriptionsChangedResponseJwtClaim>() {
  /**
   * selectName returns a key's index in this list, so this order must match the when branches in
   * fromJson; any other key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("iss", "sub", "aud", "iat", "ksu",
      "exp", "act", "mjv")

  /**
   * One String adapter serves all five string claims; its nullable type lets fromJson spot a JSON
   * null and throw instead of storing it.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "issuer")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
      "issuedAt")

  /**
   * If two threads race here, each looks up an equal constructor, so the later write only repeats
   * the earlier one.
   */
  @Volatile
  private var constructorRef: Constructor<SubscriptionsChangedResponseJwtClaim>? = null

  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("SubscriptionsChangedResponseJwtClaim").append(')')
    }

  override fun fromJson(reader: JsonReader): SubscriptionsChangedResponseJwtClaim {
    var issuer: String? = null
    var subject: String? = null
    var audience: String? = null
    var issuedAt: Long? = null
    var keyserverUrl: String? = null
    var expiration: Long? = null
    var action: String? = null
    var version: String? = null

    // Bit n set means parameter n takes its default; -1 starts every parameter as defaulted, and
    // only bits 6 (act) and 7 (mjv) are ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 ->
          issuer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issuer",
              "iss", reader)

        1 ->
          subject = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subject",
              "sub", reader)

        2 ->
          audience = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audience",
              "aud", reader)

        3 ->
          issuedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issuedAt",
              "iat", reader)

        4 ->
          keyserverUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("keyserverUrl",
              "ksu", reader)

        5 ->
          expiration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiration",
              "exp", reader)

        6 -> {
          action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action",
              "act", reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
              "mjv", reader)
          mask0 = mask0 and 0x80.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff3f is -1 with bits 0x40 and 0x80 cleared, so it matches only when both act and mjv
    // were read; for example, a payload with only act gives 0xffffffbf, fails here, and the
    // defaults constructor fills version with VERSION.
    if (mask0 == 0xffffff3f.toInt()) {
      // All parameters with defaults are present, take the quick route and don't use the
      // synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      return SubscriptionsChangedResponseJwtClaim(
          issuer ?: throw Util.missingProperty("issuer", "iss", reader),
          subject ?: throw Util.missingProperty("subject", "sub", reader),
          audience ?: throw Util.missingProperty("audience", "aud", reader),
          issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader),
          keyserverUrl ?: throw Util.missingProperty("keyserverUrl", "ksu", reader),
          expiration ?: throw Util.missingProperty("expiration", "exp", reader),
          action as String,
          version as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("DEPRECATION")
      var localConstructorRef = constructorRef
      if (localConstructorRef == null) {
        // The lookup needs the eight parameter types plus the int mask and a marker type, matching
        // the constructor Kotlin emits for default arguments.
        localConstructorRef = SubscriptionsChangedResponseJwtClaim::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java, Long::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also {
          constructorRef = it
        }
      }
      // Required claims are still checked here; action or version may be null, since their set
      // mask bits make the constructor use the defaults instead.
      return localConstructorRef.newInstance(
          issuer ?: throw Util.missingProperty("issuer", "iss", reader),
          subject ?: throw Util.missingProperty("subject", "sub", reader),
          audience ?: throw Util.missingProperty("audience", "aud", reader),
          issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader),
          keyserverUrl ?: throw Util.missingProperty("keyserverUrl", "ksu", reader),
          expiration ?: throw Util.missingProperty("expiration", "exp", reader),
          action,
          version,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SubscriptionsChangedResponseJwtClaim?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // act and mjv are written even when they hold their defaults, so reading this output back
    // takes the direct constructor path.
    writer.beginObject()
    writer.name("iss")
    stringAdapter.toJson(writer, value_.issuer)
    writer.name("sub")
    stringAdapter.toJson(writer, value_.subject)
    writer.name("aud")
    stringAdapter.toJson(writer, value_.audience)
    writer.name("iat")
    longAdapter.toJson(writer, value_.issuedAt)
    writer.name("ksu")
    stringAdapter.toJson(writer, value_.keyserverUrl)
    writer.name("exp")
    longAdapter.toJson(writer, value_.expiration)
    writer.name("act")
    stringAdapter.toJson(writer, value_.action)
    writer.name("mjv")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
